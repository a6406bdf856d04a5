// Stand-in for the WeChat SDK's send-message request (com.tencent.mm.sdk.openapi.d), an outside app's
// library: just the fields WeChatShare sets.
package com.tencent.mm.sdk.openapi;

public class d {
	/** Transaction id. */
	public String a;
	/** The message. */
	public WXMediaMessage b;
	/** 0 = a chat with a friend, 1 = the timeline. */
	public int c_3;
}
