package com.renmeno.util.validator.cert;

import com.renmeno.util.SunBase64;
import com.renmeno.util.validator.Validator;

import java.security.cert.X509Certificate;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * 신뢰된 인증서를 저장하고 있는 저장소이다.
 * 인증서의 subjectKeyIdentifier를 기준으로 관리된다.
 */
public class TmaxTrustStore implements Validator {
    protected X509Certificate caCert;
    protected Map _rootCerts=new TreeMap();
    protected Map _caCerts=new TreeMap();
    /**
     * 중간 인증서와 Root 인증서를 설정한다.
     * @param cacerts CA 인증서 목록
     */
    public void init(X509Certificate[] cacerts) {
        for(int i=cacerts.length-1;i>=0;--i){
            byte[] b = ValidatorUtil.getSubjectKeyIdenitifer(cacerts[i]);
            _caCerts.put(SunBase64.byteArrayToBase64(b),cacerts[i]);
        }
    }
    
    public X509Certificate getCA(){
        return caCert;
    }

    /**
     * 유효성 검사 타입을 반환한다.
     *
     * @return 유효성 타입
     */
    public String getValidationType() {
        return "TrustStore";
    }
    /**
     * 인증서를 검사한다. 초기화되지 않았거나 대상 타입이 잘못된 경우 exception을 발생한다.
     * @param obj 검증 대상이되는 X509Certificate[] 또는 X509Certificate
     * @return 검증결과
     */
    public boolean isValid(Object obj) throws Exception {
        caCert=null;
        if(_caCerts.size()==0) {
            throw new Exception("Validator not initialized");
        }
        X509Certificate[] _certChain=null;
        if(obj instanceof X509Certificate[]){
            X509Certificate[] cc=(X509Certificate[])obj;
            if(cc.length>2) _certChain=new X509Certificate[]{cc[0],cc[1]};
            else _certChain=cc;
            if(_certChain.length==0){
                throw new Exception("Initialization failure:check ca certs or target cert");
            }
            if(_certChain.length==1) return verify(_certChain[0]);
            if(!ValidatorUtil.verify(_certChain[1],_certChain[0])){
                if(ValidatorUtil.DEBUG){
                    System.out.println("PublicCertValidator.isValid:X509Certificate array is not a chain");
                    System.out.println("PublicCertValidator.isValid:finding parent from local repository...");
                }
                caCert=ValidatorUtil.getParent(_caCerts.values().iterator(),_certChain[0]);
                if(caCert!=null){
                    if(ValidatorUtil.DEBUG){
                        System.out.println("PublicCertValidator.isValid:parent is found");
                    }
                    return ValidatorUtil.checkValidity(_certChain[0]);                    
                }else{
                    if(ValidatorUtil.DEBUG){
                        System.out.println("PublicCertValidator.isValid:parent is not found");
                    }
                    return false;
                }
            }else{
                if(_certChain[1].getBasicConstraints()<0) return false;
                if(!ValidatorUtil.checkValidity(_certChain[0])) return false;
                return verify(_certChain[1]);
            }
        }else if(obj instanceof X509Certificate){
            return verify((X509Certificate)obj);
        }else{
            throw new Exception("Invalid type:"+obj);
        }
    }
    /**
     * 만일 Root 인증서와 중간 인증서가 설정되어 있다면
     * Root 인증서 및 중간 인증서를 이용하여 인증서를 검사한다.
     * 만일 final CA를 찾지 못하였다면 제3의 CA가 서명한것이 되므로
     * false를 반환하도록 한다. 즉, public key를 가진 CA 인증서가 설정되어있어야 한다.
     *
     * @param x 검증할 인증서
     *
     * @return 검증 결과
     */
    public boolean verify(X509Certificate x)
        throws Exception {
            caCert=verify(_caCerts.values().iterator(),x);
            return caCert!=null;
    }
    /**
     * CA 서명이 되어있는 X509Certificate중에 x를 직접 서명한
     * CA 인증서를 CA 서명이 된 X509Certificate 리스트에서 찾아 반환한다.
     * 만일 직접 서명한 CA 인증서를 찾지 못하였다면  null을 반환한다.
     */
    public static X509Certificate verify(Iterator itr, X509Certificate x)
        throws Exception {
            if(itr==null||x==null) return null;
            while(itr.hasNext()){
                X509Certificate c=(X509Certificate)itr.next();
                if(ValidatorUtil.verify(c,x)) return c;
            }
            return null;
    }
}
