// Stand-in for Volcengine TOS's TOSV2ClientBuilder: builds a client from a configuration.
package com.volcengine.tos;

public class TOSV2ClientBuilder {
    public TOSV2 build(TOSClientConfiguration config) {
        return new TOSV2(config);
    }
}
