/*
 * Builds an uppercase MD5 signature over a parameter map. Keys are sorted, the sign key and blank
 * values are skipped, and the rest are joined as k=v& with trimmed values. Then key= and the given
 * key are appended before hashing.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;

public class SignUtil {



    /**
     * 生成签名
     * @param signParams  生成签名待签名的数据
     * @param key KEY
     */
    public static String generateSignature(Map<String, String> signParams, String key) throws UnsupportedEncodingException, NoSuchAlgorithmException{
        Set<String> keySet = signParams.keySet();
        String[] keyArray = keySet.toArray(new String[signParams.size()]);

        Arrays.sort(keyArray);
        StringBuilder sb = new StringBuilder();

        for(String k : keyArray){
            if(k.equals("sign")){
                continue;
            }
            // Every value must be non-null, since get(k).trim() throws on null. Example: a=1, b="
            // 2", c="" with key K yields a=1&b=2&key=K.
            if(signParams.get(k).trim().length()>0){//参数值为空，则不参与签名
                sb.append(k).append("=").append(signParams.get(k).trim()).append("&");
            }
        }

        sb.append("key=").append(key);

        return md5(sb.toString()).toUpperCase();
    }

    public static String md5(String str) throws UnsupportedEncodingException, NoSuchAlgorithmException {



        MessageDigest md5 = MessageDigest.getInstance("MD5");


        byte[] input = md5.digest(str.getBytes("UTF-8"));
        StringBuilder output = new StringBuilder();

        for(byte b : input){

            // OR-ing 0x100 forces three hex digits, so substring(1,3) keeps two with a leading
            // zero: byte 0x0A gives 10a, then 0a.
            output.append(Integer.toHexString(b&0xFF|0x100).substring(1,3));

        }


        return output.toString().toUpperCase();
    }

}
