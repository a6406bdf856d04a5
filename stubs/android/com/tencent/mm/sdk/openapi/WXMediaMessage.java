// Stand-in for the WeChat SDK's WXMediaMessage, an outside app's library: just the fields WeChatShare
// sets.
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
	public WXImageObject mediaObject;
	public byte[] thumbData;
}
