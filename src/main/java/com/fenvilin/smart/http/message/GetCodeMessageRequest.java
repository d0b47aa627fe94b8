/*
 * Standalone holder for six strings: phone, code type, vcode, codeId, phone language and terminal
 * type. It does not extend RequestMessage. Field names mix snake_case and camelCase, so keep each
 * name exactly as written wherever the fields are matched to keys by name.
 */
package com.fenvilin.smart.http.message;

public class GetCodeMessageRequest {
    private String phone;
    private String code_type;
    private String vcode;
    private String codeId;
    private String phone_language;
    private String terminalType;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCode_type() {
        return code_type;
    }

    public void setCode_type(String code_type) {
        this.code_type = code_type;
    }

    public String getVcode() {
        return vcode;
    }

    public void setVcode(String vcode) {
        this.vcode = vcode;
    }

    public String getCodeId() {
        return codeId;
    }

    public void setCodeId(String codeId) {
        this.codeId = codeId;
    }

    public String getPhone_language() {
        return phone_language;
    }

    public void setPhone_language(String phone_language) {
        this.phone_language = phone_language;
    }

    public String getTerminalType() {
        return terminalType;
    }

    public void setTerminalType(String terminalType) {
        this.terminalType = terminalType;
    }
}
