/*
 * Accepts any non-null string of exactly 11 characters; digits and format are not checked.
 */
package unnamed;

public class MobileValidator {

    /**
     * 判断手机号是否正确 暂只检查是否为11位
     */
    public static boolean isValidMobile(String mobile) {
        if (mobile != null && mobile.length() == 11) {
            return true;
        } else {
            return false;
        }
    }
}
