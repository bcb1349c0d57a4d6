// Stand-in for Volcengine TOS's PutObjectFromFileInput (obfuscated name lmzM_2): Vezw is
// setPutObjectBasicInput, HuG6 setFilePath.
package com.volcengine.tos.model.object;

public class lmzM_2 {
    private qmzv_2 basicInput;
    private String filePath;

    public lmzM_2 Vezw(qmzv_2 basicInput) {
        this.basicInput = basicInput;
        return this;
    }

    public lmzM_2 HuG6(String filePath) {
        this.filePath = filePath;
        return this;
    }

    public qmzv_2 getBasicInput() {
        return basicInput;
    }

    public String getFilePath() {
        return filePath;
    }
}
