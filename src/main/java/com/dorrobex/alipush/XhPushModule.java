/*
 * Exposes a cloud push SDK to script running in a UZWebView. Each jsmethod_ method reads its named
 * arguments from the UZModuleContext, calls the CloudPushService from PushServiceFactory, and
 * answers through that same context. Where the service replies asynchronously, a CommonCallback
 * builds the answer in onSuccess or onFailed, so the script hears back only after the service
 * responds; synchronous calls answer at once. Every answer carries a boolean "status", and
 * failures add an object with "errorCode" and "errorMessage". Event listeners are handed to
 * PlushManagerHolder, and a sound file path is resolved, with assets copied into the cache
 * directory, before it reaches the service.
 */
package com.dorrobex.alipush;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.alibaba.sdk.android.push.notification.BasicCustomPushNotification;
import com.alibaba.sdk.android.push.notification.CustomNotificationBuilder;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Script calls reach the jsmethod_ methods by name, and each receives the UZModuleContext that
 * holds both its arguments and the channel for its reply. When an argument is rejected locally,
 * errorCode is the number -1, while codes from the service arrive as the strings it passes to
 * onFailed, so script code comparing codes must allow for both types.
 */
public class XhPushModule extends UZModule {
	private static HashMap<String, String> errorPublicDic = new HashMap<String, String>();

	public XhPushModule(UZWebView webView) {
		super(webView);
		errorPublicDic = new HashMap<String, String>();
		errorPublicDic.put("-1", "错误的参数");
		errorPublicDic.put("-2", "初始化未完成");
		errorPublicDic.put("1011", "appKey配置错误");
		errorPublicDic.put("1012", "appSecret配置错误");
		errorPublicDic.put("1013", "session初始化失败");
		errorPublicDic.put("1014", "连接AS错误，检查网络连接");
		errorPublicDic.put("1015", "sid获取失败");
		errorPublicDic.put("2001", "标签输入为空");
		errorPublicDic.put("2002", "appId错误");
		errorPublicDic.put("2003", "标签请求错误");
		errorPublicDic.put("3001", "acount参数输入错误");
		errorPublicDic.put("3002", "推送通道关闭");
		errorPublicDic.put("3003", "绑定账号请求超时");
		errorPublicDic.put("3004", "绑定账号状态码错误");
		errorPublicDic.put("4001", "别名输入为空");
		errorPublicDic.put("5001", "VIP请求状态码错误");
		errorPublicDic.put("5002", "VIP请求连接错误");
		errorPublicDic.put("5003", "VIP请求服务错误");
		errorPublicDic.put("5004", "VIP参数生成错误");
		errorPublicDic.put("6001", "其他输入错误");
	}

	/**
	 * Stores the calling context under one of four event names so that later push events can be
	 * delivered to it through PlushManagerHolder. Any other name matches no branch and is ignored
	 * without a reply.
	 */
	public void jsmethod_addEventListener(UZModuleContext moduleContext) {
		String name = moduleContext.optString("name");
		if (name.equals("onMessage")) {
			PlushManagerHolder.setOnMessageJsCallback(moduleContext);
		} else if (name.equals("onNotification")) {
			PlushManagerHolder.setOnNotificationJsCallback(moduleContext);
		} else if (name.equals("onNotificationOpened")) {
			PlushManagerHolder.setOnNotificationOpenedJsCallback(moduleContext);
		} else if (name.equals("onNotificationRemoved")) {
			PlushManagerHolder.setOnNotificationRemovedJsCallback(moduleContext);
		}
	}

	public void jsmethod_isRegister(final UZModuleContext moduleContext) {
		CloudPushService pushService = PushServiceFactory.getCloudPushService();
		// The context is declared final because the anonymous callback captures it, and the reply
		// is only sent when the service calls back, which may be after this method has returned.
		pushService.register(context(), new CommonCallback() {
			@Override
			public void onSuccess(String response) {
				JSONObject ret = new JSONObject();
				setJSONObject(ret, "status", true);
				moduleContext.success(ret, true);
			}

			@Override
			public void onFailed(String errorCode, String errorMessage) {
				JSONObject ret = new JSONObject();
				JSONObject err = new JSONObject();

				setJSONObject(ret, "status", false);
				setJSONObject(err, "errorCode", errorCode);
				setJSONObject(err, "errorMessage", errorMessage);

				moduleContext.error(ret, err, true);
			}
		});
	}

	/**
	 * Reads the device id synchronously. A null or empty id is still answered through success with
	 * status false rather than through error, so script code must check status instead of waiting
	 * for an error callback.
	 */
	public void jsmethod_getDeviceId(UZModuleContext moduleContext) {
		CloudPushService pushService = PushServiceFactory.getCloudPushService();
		String deviceId = pushService.getDeviceId();
		if (TextUtils.isEmpty(deviceId)) {
			JSONObject ret = new JSONObject();
			setJSONObject(ret, "status", false);
			moduleContext.success(ret, true);
		} else {
			Log.i("pushdev", "pushdev>> " + deviceId);
			JSONObject ret = new JSONObject();
			setJSONObject(ret, "status", true);
			setJSONObject(ret, "DeviceId", deviceId);
			moduleContext.success(ret, true);
		}
	}

	/**
	 * Calls onAppStart on the service and reports status true straight away, without waiting for
	 * any outcome.
	 */
	public void jsmethod_onAppStart(UZModuleContext moduleContext) {
		CloudPushService pushService = PushServiceFactory.getCloudPushService();
		pushService.onAppStart();
		JSONObject ret = new JSONObject();
		setJSONObject(ret, "status", true);
		moduleContext.success(ret, true);
	}

	/**
	 * target defaults to 3, and in that case only the alias must be present; for any other target
	 * only the tag must be present. A missing required value ends the call with error code -1
	 * before the service is contacted.
	 */
	public void jsmethod_addTag(final UZModuleContext moduleContext) {
		int target = moduleContext.optInt("target", 3);
		String tag = moduleContext.optString("tag");
		String alias = moduleContext.optString("alias");
		if (target == 3) {
			if (TextUtils.isEmpty(alias)) {
				JSONObject ret = new JSONObject();
				setJSONObject(ret, "status", false);
				JSONObject err = new JSONObject();
				setJSONObject(err, "errorCode", -1);
				setJSONObject(err, "errorMessage", "别名不能为空");
				moduleContext.error(ret, err, true);
				return;
			}
		} else {
			if (TextUtils.isEmpty(tag)) {
				JSONObject ret = new JSONObject();
				setJSONObject(ret, "status", false);
				JSONObject err = new JSONObject();
				setJSONObject(err, "errorCode", -1);
				setJSONObject(err, "errorMessage", "标签不能为空");
				moduleContext.error(ret, err, true);
				return;
			}
		}

		// Tags are separated by single spaces, so "vip beta" becomes {"vip", "beta"}, while "vip
		// beta" with two spaces gives {"vip", "", "beta"}. When target is 3 and no tag is given,
		// the empty string splits to a one-element array holding "".
		String[] tagArr = tag.split(" ");
		CloudPushService pushService = PushServiceFactory.getCloudPushService();
		pushService.bindTag(target, tagArr, alias, new CommonCallback() {
			@Override
			public void onSuccess(String response) {
				JSONObject ret = new JSONObject();
				setJSONObject(ret, "status", true);
				setJSONObject(ret, "response", response);
				moduleContext.success(ret, true);
			}

			@Override
			public void onFailed(String errorCode, String errorMessage) {
				JSONObject ret = new JSONObject();
				setJSONObject(ret, "status", false);
				JSONObject err = new JSONObject();
				setJSONObject(err, "errorCode", errorCode);
				setJSONObject(err, "errorMessage", errorMessage);
				moduleContext.error(ret, err, true);
			}
		});

	}

	/**
	 * Mirrors addTag, with the same default target of 3, the same rule on which value must be
	 * present, and the same space-splitting of tags, but calls unbindTag on the service.
	 */
	public void jsmethod_removeTag(final UZModuleContext moduleContext) {
		int target = moduleContext.optInt("target", 3);
		String tag = moduleContext.optString("tag");
		String alias = moduleContext.optString("alias");
		if (target == 3) {
			if (TextUtils.isEmpty(alias)) {
				JSONObject ret = new JSONObject();
				setJSONObject(ret, "status", false);
				JSONObject err = new JSONObject();
				setJSONObject(err, "errorCode", -1);
				setJSONObject(err, "errorMessage", "别名不能为空");
				moduleContext.error(ret, err, true);
				return;
			}
		} else {
			if (TextUtils.isEmpty(tag)) {
				JSONObject ret = new JSONObject();
				setJSONObject(ret, "status", false);
				JSONObject err = new JSONObject();
				setJSONObject(err, "errorCode", -1);
				setJSONObject(err, "errorMessage", "标签不能为空");
				moduleContext.error(ret, err, true);
				return;
			}
		}
		String[] tagArr = tag.split(" ");
		CloudPushService pushService = PushServiceFactory.getCloudPushService();
		pushService.unbindTag(target, tagArr, alias, new CommonCallback() {
			@Override
			public void onSuccess(String response) {
				JSONObject ret = new JSONObject();
				setJSONObject(ret, "status", true);
				setJSONObject(ret, "response", response);
				moduleContext.success(ret, true);
			}

			@Override
			public void onFailed(String errorCode, String errorMessage) {
				JSONObject ret = new JSONObject();
				setJSONObject(ret, "status", false);
				JSONObject err = new JSONObject();
				setJSONObject(err, "errorCode", errorCode);
				setJSONObject(err, "errorMessage", errorMessage);
				moduleContext.error(ret, err, true);
			}
		});
	}

	public void jsmethod_listTags(final UZModuleContext moduleContext) {
		CloudPushService pushService = PushServiceFactory.getCloudPushService();
		// The target passed to listTags is fixed at 1 and cannot be chosen by the script.
		pushService.listTags(1, new CommonCallback() {
			@Override
			public void onSuccess(String response) {
				JSONObject ret = new JSONObject();
				setJSONObject(ret, "status", true);
				setJSONObject(ret, "response", response);
				moduleContext.success(ret, true);
			}

			@Override
			public void onFailed(String errorCode, String errorMessage) {
				JSONObject ret = new JSONObject();
				setJSONObject(ret, "status", false);
				JSONObject err = new JSONObject();
				setJSONObject(err, "errorCode", errorCode);
				setJSONObject(err, "errorMessage", errorMessage);
				moduleContext.error(ret, err, true);
			}
		});
	}

	/**
	 * An empty or missing alias is answered with error code -1, and the service is called only
	 * when an alias is present.
	 */
	public void jsmethod_addAlias(final UZModuleContext moduleContext) {
		String alias = moduleContext.optString("alias");
		if (TextUtils.isEmpty(alias)) {
			JSONObject ret = new JSONObject();
			setJSONObject(ret, "status", false);
			JSONObject err = new JSONObject();
			setJSONObject(err, "errorCode", -1);
			setJSONObject(err, "errorMessage", "别名不能为空");
			moduleContext.error(ret, err, true);
		} else {
			CloudPushService pushService = PushServiceFactory.getCloudPushService();
			pushService.addAlias(alias, new CommonCallback() {
				@Override
				public void onSuccess(String response) {
					JSONObject ret = new JSONObject();
					setJSONObject(ret, "status", true);
					setJSONObject(ret, "response", response);
					moduleContext.success(ret, true);
				}

				@Override
				public void onFailed(String errorCode, String errorMessage) {
					JSONObject ret = new JSONObject();
					setJSONObject(ret, "status", false);
					JSONObject err = new JSONObject();
					setJSONObject(err, "errorCode", errorCode);
					setJSONObject(err, "errorMessage", errorMessage);
					moduleContext.error(ret, err, true);
				}
			});
		}
	}

	public void jsmethod_removeAlias(final UZModuleContext moduleContext) {
		String alias = moduleContext.optString("alias");
		CloudPushService pushService = PushServiceFactory.getCloudPushService();
		// The alias is passed to the service exactly as read, and the service's reply decides the
		// outcome.
		pushService.removeAlias(alias, new CommonCallback() {
			@Override
			public void onSuccess(String response) {
				JSONObject ret = new JSONObject();
				setJSONObject(ret, "status", true);
				setJSONObject(ret, "response", response);
				moduleContext.success(ret, true);
			}

			@Override
			public void onFailed(String errorCode, String errorMessage) {
				JSONObject ret = new JSONObject();
				setJSONObject(ret, "status", false);
				JSONObject err = new JSONObject();
				setJSONObject(err, "errorCode", errorCode);
				setJSONObject(err, "errorMessage", errorMessage);
				moduleContext.error(ret, err, true);
			}
		});
	}

	public void jsmethod_listAliases(final UZModuleContext moduleContext) {
		CloudPushService pushService = PushServiceFactory.getCloudPushService();
		// The service's response string is passed back to the script unchanged under "response";
		// it is not parsed here.
		pushService.listAliases(new CommonCallback() {
			@Override
			public void onSuccess(String response) {
				JSONObject ret = new JSONObject();
				setJSONObject(ret, "status", true);
				setJSONObject(ret, "response", response);
				moduleContext.success(ret, true);
			}

			@Override
			public void onFailed(String errorCode, String errorMessage) {
				JSONObject ret = new JSONObject();
				setJSONObject(ret, "status", false);
				JSONObject err = new JSONObject();
				setJSONObject(err, "errorCode", errorCode);
				setJSONObject(err, "errorMessage", errorMessage);
				moduleContext.error(ret, err, true);
			}
		});
	}

	/**
	 * The script path is first turned into a real path by makeRealPath from the base module, then
	 * getRealPath turns it into a File, copying an asset into the cache directory when needed.
	 */
	public void jsmethod_setNotificationSoundFilePath(UZModuleContext moduleContext) {
		String pathTemp = moduleContext.optString("filePath");
		if (TextUtils.isEmpty(pathTemp)) {
			JSONObject ret = new JSONObject();
			setJSONObject(ret, "status", false);
			JSONObject err = new JSONObject();
			setJSONObject(err, "errorCode", -1);
			setJSONObject(err, "errorMessage", "声音文件不能为空");
			moduleContext.error(ret, err, true);
		} else {
			String filePath = makeRealPath(pathTemp);
			File file = getRealPath(filePath);
			// getRealPath returns null only when an asset could not be opened or copied. A
			// non-asset path that does not exist still reaches the push service.
			if (file == null) {
				JSONObject ret = new JSONObject();
				setJSONObject(ret, "status", false);
				JSONObject err = new JSONObject();
				setJSONObject(err, "errorCode", -1);
				setJSONObject(err, "errorMessage", "声音文件不存在");
				moduleContext.error(ret, err, true);
			} else {
				CloudPushService pushService = PushServiceFactory.getCloudPushService();
				// Only the resolved file system path is handed to the service, so for an asset
				// this is the cached copy, not the asset location.
				pushService.setNotificationSoundFilePath(file.getPath());
				JSONObject ret = new JSONObject();
				setJSONObject(ret, "status", true);
				moduleContext.success(ret, true);
			}
		}
	}

	/**
	 * An empty or missing account is answered with error code -1 before the service is contacted.
	 */
	public void jsmethod_bindAccount(final UZModuleContext moduleContext) {
		String account = moduleContext.optString("account");
		if (TextUtils.isEmpty(account)) {
			JSONObject ret = new JSONObject();
			setJSONObject(ret, "status", false);
			JSONObject err = new JSONObject();
			setJSONObject(err, "errorCode", -1);
			setJSONObject(err, "errorMessage", "账号名称不能为空");
			moduleContext.error(ret, err, true);
		} else {
			CloudPushService pushService = PushServiceFactory.getCloudPushService();
			pushService.bindAccount(account, new CommonCallback() {
				@Override
				public void onSuccess(String response) {
					JSONObject ret = new JSONObject();
					setJSONObject(ret, "status", true);
					setJSONObject(ret, "response", response);
					moduleContext.success(ret, true);
				}

				@Override
				public void onFailed(String errorCode, String errorMessage) {
					JSONObject ret = new JSONObject();
					setJSONObject(ret, "status", false);
					JSONObject err = new JSONObject();
					setJSONObject(err, "errorCode", errorCode);
					setJSONObject(err, "errorMessage", errorMessage);
					moduleContext.error(ret, err, true);
				}
			});
		}

	}

	public void jsmethod_unbindAccount(final UZModuleContext moduleContext) {
		CloudPushService pushService = PushServiceFactory.getCloudPushService();
		// No account argument is read, so the binding removed is whichever one the service
		// currently holds.
		pushService.unbindAccount(new CommonCallback() {
			@Override
			public void onSuccess(String response) {
				JSONObject ret = new JSONObject();
				setJSONObject(ret, "status", true);
				setJSONObject(ret, "response", response);
				moduleContext.success(ret, true);
			}

			@Override
			public void onFailed(String errorCode, String errorMessage) {
				JSONObject ret = new JSONObject();
				setJSONObject(ret, "status", false);
				JSONObject err = new JSONObject();
				setJSONObject(err, "errorCode", errorCode);
				setJSONObject(err, "errorMessage", errorMessage);
				moduleContext.error(ret, err, true);
			}
		});
	}

	/**
	 * Each of the four values defaults to 0, so a call with no arguments asks for a window from
	 * 0:00 to 0:00. The values are passed on unchecked, and the service's reply decides whether
	 * they are accepted.
	 */
	public void jsmethod_setDoNotDisturb(final UZModuleContext moduleContext) {
		int startHour = moduleContext.optInt("startHour", 0);
		int startMinute = moduleContext.optInt("startMinute", 0);
		int endHour = moduleContext.optInt("endHour", 0);
		int endMinute = moduleContext.optInt("endMinute", 0);
		// 请确保startHour和startMinute以及endHour和endMinute配对设置。
		CloudPushService pushService = PushServiceFactory.getCloudPushService();
		pushService.setDoNotDisturb(startHour, startMinute, endHour, endMinute, new CommonCallback() {
			@Override
			public void onSuccess(String response) {
				JSONObject ret = new JSONObject();
				setJSONObject(ret, "status", true);
				setJSONObject(ret, "response", response);
				moduleContext.success(ret, true);
			}

			@Override
			public void onFailed(String errorCode, String errorMessage) {
				JSONObject ret = new JSONObject();
				setJSONObject(ret, "status", false);
				JSONObject err = new JSONObject();
				setJSONObject(err, "errorCode", errorCode);
				setJSONObject(err, "errorMessage", errorMessage);
				moduleContext.error(ret, err, true);
			}
		});
	}

	/**
	 * An empty or missing number is answered with error code -1 before the service is contacted.
	 */
	public void jsmethod_bindPhoneNumber(final UZModuleContext moduleContext) {
		String phoneNumber = moduleContext.optString("phoneNumber");
		if (TextUtils.isEmpty(phoneNumber)) {
			JSONObject ret = new JSONObject();
			setJSONObject(ret, "status", false);
			JSONObject err = new JSONObject();
			setJSONObject(err, "errorCode", -1);
			setJSONObject(err, "errorMessage", "电话号码不能为空");
			moduleContext.error(ret, err, true);
		} else {
			CloudPushService pushService = PushServiceFactory.getCloudPushService();
			pushService.bindPhoneNumber(phoneNumber, new CommonCallback() {
				@Override
				public void onSuccess(String response) {
					JSONObject ret = new JSONObject();
					setJSONObject(ret, "status", true);
					// On success the service's own response is replaced by a fixed message, so
					// script code cannot read what the service returned.
					setJSONObject(ret, "response", "绑定电话号码成功");
					moduleContext.success(ret, true);
				}

				@Override
				public void onFailed(String errorCode, String errorMessage) {
					JSONObject ret = new JSONObject();
					setJSONObject(ret, "status", false);
					JSONObject err = new JSONObject();
					setJSONObject(err, "errorCode", errorCode);
					setJSONObject(err, "errorMessage", errorMessage);
					moduleContext.error(ret, err, true);
				}
			});
		}
	}

	public void jsmethod_unbindPhoneNumber(final UZModuleContext moduleContext) {
		CloudPushService pushService = PushServiceFactory.getCloudPushService();
		// As with binding, a successful reply carries a fixed message under "response" instead of
		// the service's response.
		pushService.unbindPhoneNumber(new CommonCallback() {
			@Override
			public void onSuccess(String response) {
				JSONObject ret = new JSONObject();
				setJSONObject(ret, "status", true);
				setJSONObject(ret, "response", "解绑电话号码成功");
				moduleContext.success(ret, true);
			}

			@Override
			public void onFailed(String errorCode, String errorMessage) {
				JSONObject ret = new JSONObject();
				setJSONObject(ret, "status", false);
				JSONObject err = new JSONObject();
				setJSONObject(err, "errorCode", errorCode);
				setJSONObject(err, "errorMessage", errorMessage);
				moduleContext.error(ret, err, true);
			}
		});
	}

	/**
	 * A synchronous call on the service whose answer is always status true.
	 */
	public void jsmethod_closeDoNotDisturbMode(UZModuleContext moduleContext) {
		CloudPushService pushService = PushServiceFactory.getCloudPushService();
		pushService.closeDoNotDisturbMode();
		JSONObject ret = new JSONObject();
		setJSONObject(ret, "status", true);
		moduleContext.success(ret, true);
	}

	/**
	 * Clears notifications through the service and always answers status true, since the call
	 * returns no outcome.
	 */
	public void jsmethod_clearNotifications(UZModuleContext moduleContext) {
		CloudPushService pushService = PushServiceFactory.getCloudPushService();
		pushService.clearNotifications();
		JSONObject ret = new JSONObject();
		setJSONObject(ret, "status", true);
		moduleContext.success(ret, true);
	}

	public void jsmethod_turnOnPushChannel(final UZModuleContext moduleContext) {
		CloudPushService pushService = PushServiceFactory.getCloudPushService();
		// Turning the channel on waits for the service callback, and only then is status set from
		// the result.
		pushService.turnOnPushChannel(new CommonCallback() {
			@Override
			public void onSuccess(String response) {
				JSONObject ret = new JSONObject();
				setJSONObject(ret, "status", true);
				setJSONObject(ret, "response", response);
				moduleContext.success(ret, true);
			}

			@Override
			public void onFailed(String errorCode, String errorMessage) {
				JSONObject ret = new JSONObject();
				setJSONObject(ret, "status", false);
				JSONObject err = new JSONObject();
				setJSONObject(err, "errorCode", errorCode);
				setJSONObject(err, "errorMessage", errorMessage);
				moduleContext.error(ret, err, true);
			}
		});
	}

	public void jsmethod_turnOffPushChannel(final UZModuleContext moduleContext) {
		CloudPushService pushService = PushServiceFactory.getCloudPushService();
		// Turning the channel off waits for the service callback, and only then is status set from
		// the result.
		pushService.turnOffPushChannel(new CommonCallback() {
			@Override
			public void onSuccess(String response) {
				JSONObject ret = new JSONObject();
				setJSONObject(ret, "status", true);
				setJSONObject(ret, "response", response);
				moduleContext.success(ret, true);
			}

			@Override
			public void onFailed(String errorCode, String errorMessage) {
				JSONObject ret = new JSONObject();
				setJSONObject(ret, "status", false);
				JSONObject err = new JSONObject();
				setJSONObject(err, "errorCode", errorCode);
				setJSONObject(err, "errorMessage", errorMessage);
				moduleContext.error(ret, err, true);
			}
		});
	}

	public void jsmethod_checkPushChannelStatus(final UZModuleContext moduleContext) {
		CloudPushService pushService = PushServiceFactory.getCloudPushService();
		// The channel state comes back only as the service's response string under "response".
		pushService.checkPushChannelStatus(new CommonCallback() {
			@Override
			public void onSuccess(String response) {
				JSONObject ret = new JSONObject();
				setJSONObject(ret, "status", true);
				setJSONObject(ret, "response", response);
				moduleContext.success(ret, true);
			}

			@Override
			public void onFailed(String errorCode, String errorMessage) {
				JSONObject ret = new JSONObject();
				setJSONObject(ret, "status", false);
				JSONObject err = new JSONObject();
				setJSONObject(err, "errorCode", errorCode);
				setJSONObject(err, "errorMessage", errorMessage);
				moduleContext.error(ret, err, true);
			}
		});
	}

    /**
     * Builds a notification style and registers it under a numeric id. notificationId defaults to
     * 2, and remindType defaults to 0.
     */
    public void jsmethod_setAdvCusNotif(UZModuleContext moduleContext) {
        int notificationId = moduleContext.optInt("notificationId",2);
        int remindType = moduleContext.optInt("remindType",0);
		boolean serverOptionFirst = moduleContext.optBoolean("serverOptionFirst",true);
		boolean appInForeground = moduleContext.optBoolean("appInForeground",false);

		// Ids outside 0 to 100 are replaced with 1, so 150 or -5 both register as id 1. The id
		// actually used is returned to the script under "notificationId".
		if(notificationId<0 || notificationId>100){
			notificationId = 1;
		}

		int mappedRemindType;

		// Values 1, 2 and 3 are kept and anything else becomes 0; for example 7 maps to 0.
		if(remindType == 1) {
			mappedRemindType = 1;
		} else if (remindType == 2) {
			mappedRemindType = 2;
		} else if (remindType == 3) {
			mappedRemindType = 3;
		} else {
			mappedRemindType = 0;
		}

		//1。创建API类
		BasicCustomPushNotification notification = new BasicCustomPushNotification();

		//2。设置参数:
		notification.setServerOptionFirst(serverOptionFirst);

		notification.setBuildWhenAppInForeground(appInForeground);

		// The check uses the raw value, so 7 still sets remind type 0, while any negative value
		// such as -2 leaves the remind type unset.
		if (remindType > -1) {
			notification.setRemindType(mappedRemindType);
		}


		//3。计算是否成功
		boolean result = CustomNotificationBuilder.getInstance()
				.setCustomNotification(notificationId, notification);

		// The reply always goes through success, so a failed registration is visible only as
		// status false.
		JSONObject ret = new JSONObject();
		setJSONObject(ret, "status", result);
		setJSONObject(ret, "notificationId", notificationId);
		moduleContext.success(ret, true);

	}

	public void jsmethod_syncBadgeNum(UZModuleContext moduleContext) {
		JSONObject ret = new JSONObject();
		setJSONObject(ret, "status", true);
		moduleContext.success(ret, true);
	}

	/**
	 * Puts one key into a reply object. An empty or null key is skipped, and a JSONException,
	 * which JSONObject throws for example on a NaN or infinite double, is printed and swallowed,
	 * leaving that key absent from the reply.
	 */
	private void setJSONObject(JSONObject ret, String key, Object value) {
		if (TextUtils.isEmpty(key)) {
			return;
		}
		try {
			ret.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public File getRealPath(String path) {
		File file = null;
		if (path.contains("android_asset")) {
			// The cache file is named after the part that follows the last slash, lowercased. For
			// example ".../android_asset/sound/Ding.mp3" becomes "ding.mp3" in the cache
			// directory.
			int slashPosition = path.lastIndexOf('/');
			String fileName = path.substring(slashPosition + 1, path.length())
					.toLowerCase();
			file = new File(context().getCacheDir(), fileName);
			// An existing cache file is reused without copying again. Two assets with the same
			// lowercased name share one cache file, and an asset that changes is not copied again.
			if (!file.exists()) {
				try {
					InputStream input = UZUtility.guessInputStream(path);
					// When no stream is found, nothing is copied and null is returned.
					if (input != null) {
						copy(input, file);
					} else {
						file = null;
					}
				} catch (Exception e) {
					// Any failure while copying drops the partial copy and turns into null, which
					// the caller reports as a missing sound file.
					file.delete();
					file = null;
				}
			}
		} else if (path.contains("file://")) {
			file = new File(substringAfter(path, "file://"));
		} else {
			file = new File(path);
		}
		return file;
	}

	/**
	 * Streams all bytes from the input into the output file, and closes both streams whether or
	 * not the copy succeeds. Any read, write or close failure propagates to the caller.
	 */
	private void copy(InputStream inputStream, File output) throws Exception {
		FileOutputStream outputStream = null;
		try {
			outputStream = new FileOutputStream(output);
			if (!output.exists()) {
				output.createNewFile();
			}
			byte[] bytes = new byte[1024];
			int count;
			// read returns -1 at the end of the stream, and only count bytes are written each
			// pass, so a short final read is written at its true length. For example, 2500 bytes
			// are written as 1024, 1024 and 452.
			while ((count = inputStream.read(bytes)) != -1) {
				outputStream.write(bytes, 0, count);
			}
		} finally {
			// When closing the input throws, the output is still closed before the exception is
			// rethrown, so the file handle is not left open.
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Throwable e) {
					if (outputStream != null) {
						outputStream.close();
					}
					throw e;
				}
			}
			if (outputStream != null) {
				outputStream.close();
			}
		}
	}
	/**
	 * Returns the part of str after the first occurrence of separator. A null or empty str is
	 * returned unchanged, while a null separator or one not found in str gives "". An empty
	 * separator is found at position 0, so the whole string is returned.
	 */
	public static String substringAfter(String str, String separator) {
		if (isEmpty(str)) {
			return str;
		}
		if (separator == null) {
			return "";
		}
		int pos = str.indexOf(separator);
		if (pos == -1) {
			return "";
		}
		return str.substring(pos + separator.length());
	}
	/**
	 * True for null or for a sequence of length zero.
	 */
	public static boolean isEmpty(CharSequence cs) {
		return cs == null || cs.length() == 0;
	}
}
