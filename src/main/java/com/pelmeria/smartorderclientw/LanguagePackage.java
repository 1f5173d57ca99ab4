/*
 * Plain holder for one language entry: an id, a language code and its content string. It has
 * setters and getters, with no validation and no defaults beyond Java's zero and null.
 */
package com.pelmeria.smartorderclientw;

public class LanguagePackage {
    private int id;
    private String lang_code;
    private String lang_content;

    public void setId(int id)
    {
        this.id = id;
    }
    public int getId()
    {
        return id;
    }

    public void setLang_code(String code)
    {
        this.lang_code = code;
    }
    public String getLang_code()
    {
        return lang_code;
    }

    public void setLang_content(String lang_content) {
        this.lang_content = lang_content;
    }

    public String getLang_content() {
        return lang_content;
    }

}
