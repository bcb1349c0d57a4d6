// Stand-in for Volcengine TOS's PutObjectFromFileInput: the basic put input and the local file.
package com.volcengine.tos.model.object;

public class PutObjectFromFileInput {
    private PutObjectBasicInput basicInput;
    private String filePath;

    public PutObjectFromFileInput setPutObjectBasicInput(PutObjectBasicInput basicInput) {
        this.basicInput = basicInput;
        return this;
    }

    public PutObjectFromFileInput setFilePath(String filePath) {
        this.filePath = filePath;
        return this;
    }

    public PutObjectBasicInput getBasicInput() {
        return basicInput;
    }

    public String getFilePath() {
        return filePath;
    }
}
