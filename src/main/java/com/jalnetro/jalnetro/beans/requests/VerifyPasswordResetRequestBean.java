/*
 * Repeats the email and family id of RequestPasswordResetBean and adds the mailed code and the new
 * password; the constructor sets all four, and Gson writes them under the annotated keys.
 */
package com.jalnetro.jalnetro.beans.requests;

import com.google.gson.annotations.SerializedName;

/** Body of the password-reset verification: the mailed code and the new password. */
public class VerifyPasswordResetRequestBean {

    @SerializedName("Email")
    private String email;
    @SerializedName("FamilyId")
    private long familyId;
    @SerializedName("Code")
    private String code;
    @SerializedName("NewPassword")
    private String newPassword;

    public VerifyPasswordResetRequestBean(String email, long familyId, String code, String newPassword) {
        this.email = email;
        this.familyId = familyId;
        this.code = code;
        this.newPassword = newPassword;
    }
}
