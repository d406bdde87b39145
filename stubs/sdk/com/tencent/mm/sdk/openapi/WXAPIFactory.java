// Stand-in for the WeChat SDK factory: checks for the WeChat package and hands messages to it by Intent.
package com.tencent.mm.sdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class WXAPIFactory {
	private static final String WECHAT = "com.tencent.mm";

	public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
		return new IWXAPI() {
			// Always returns true and ignores the id in this stub, unlike the WeChat SDK, which
			// registers the id with WeChat.
			public boolean registerApp(String id) {
				return true;
			}

			public boolean isWXAppInstalled() {
				try {
					context.getPackageManager().getPackageInfo(WECHAT, 0);
					return true;
				} catch (PackageManager.NameNotFoundException e) {
					return false;
				}
			}

			public boolean sendReq(SendMessageToWX.Req req) {
				WXMediaMessage m = req.message;
				Intent intent = new Intent(Intent.ACTION_SEND).setPackage(WECHAT).setType("text/plain")
						.putExtra(Intent.EXTRA_SUBJECT, m.title)
						.putExtra(Intent.EXTRA_TEXT, m.description + "\n" + m.mediaObject.webpageUrl)
						.putExtra("appId", appId).putExtra("transaction", req.transaction)
						.putExtra("scene", req.scene).putExtra("thumbData", m.thumbData)
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					context.startActivity(intent);
					return true;
				} catch (ActivityNotFoundException e) {
					return false;
				}
			}
		};
	}
}
