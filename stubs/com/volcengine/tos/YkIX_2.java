// Stand-in for Volcengine TOS's TOSV2ClientBuilder (obfuscated name YkIX_2); wOH2 is build.
package com.volcengine.tos;

public class YkIX_2 {
    public OJ9c_2 wOH2(q5YX_2 config) {
        return new OJ9c_2(config);
    }
}
