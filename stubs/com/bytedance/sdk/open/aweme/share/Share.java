// Stand-in for the Douyin open SDK's share request and answer.
package com.bytedance.sdk.open.aweme.share;

import com.bytedance.sdk.open.aweme.base.MediaContent;
import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;

import java.util.ArrayList;

public class Share {

    public static class Request extends BaseReq {
        public ArrayList<String> mHashTagList;
        public MediaContent mMediaContent;
    }

    public static class Response extends BaseResp {
        public static final int TYPE = 4;
        public int subErrorCode;

        @Override
        public int getType() {
            return TYPE;
        }
    }
}
