/*
 * Exposes Aliyun OSS object storage to the UZModule script host. initOSSClient builds the shared
 * client on a background thread, and upload, download and deleteObject each return silently until
 * that client exists. Credentials are either the plain key pair that is passed in or, when
 * serverUrl is given, a signer that posts each string to sign to that URL through requestPostBySyn
 * and uses the response body as the signature. Transfers send progress and final results back
 * through the two callback helpers and callbackForDownload.
 */
package com.dorrobex.aliyunoss;

import android.os.Build;
import android.text.TextUtils;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSCustomSignerCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.DeleteObjectRequest;
import com.alibaba.sdk.android.oss.model.DeleteObjectResult;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class AliyunOSS extends UZModule {

	/**
	 * Shared client set by initOSSClient on its worker thread and read by every transfer method;
	 * while it is null those methods return without sending any reply.
	 */
	private OSS mOssClient;
	boolean isSuccess = false;

	public AliyunOSS(UZWebView webView) {
		super(webView);
	}

	/**
	 * 初始化OSS客户端：指定了签名服务URL时由服务端签名，否则使用明文AK/SK鉴权
	 */
	public void jsmethod_initOSSClient(final UZModuleContext uzContext) {

		// The client is built off the calling thread and the outcome is reported through
		// callback(uzContext, boolean), so the script should wait for that reply before calling
		// upload, download or deleteObject, which otherwise see a null client and do nothing.
		new Thread(new Runnable() {
			@Override
			public void run() {

			    String accessKeyId = uzContext.optString("accessKeyId");
				String accessKeySecret = uzContext.optString("accessKeySecret");
				String endpoint = uzContext.optString("endpoint");
				// 签名服务的URL
				final String serverUrl = uzContext.optString("serverUrl");

				OSSCredentialProvider credentialProvider = null;
				// An empty or missing serverUrl selects plain key-pair signing; any other value
				// routes all signing to the remote service.
				if (TextUtils.isEmpty(serverUrl)) {
					credentialProvider = new OSSPlainTextAKSKCredentialProvider(accessKeyId,
							accessKeySecret);
				} else {
					credentialProvider = new OSSCustomSignerCredentialProvider() {
						@Override
						public String signContent(String content) {
							HashMap<String, String> params = new HashMap<>();
							params.put("signContent", content);
							// Called by the SDK whenever a request needs signing; it blocks on an
							// HTTP POST with 10-second timeouts that sends the content under the
							// signContent key, and the returned body, or null on a failed
							// response, becomes the signature.
							return requestPostBySyn(serverUrl, params);
						}
					};
				}
				// Assigning here replaces any earlier client, so calling init again switches the
				// endpoint and credentials for every later call.
				mOssClient = new OSSClient(context().getApplicationContext(), endpoint, credentialProvider);

				if (mOssClient != null) {
					callback(uzContext, true);
				} else {
					callback(uzContext, false);
				}

			}
		}).start();

	}

    // 上传文件
    public void jsmethod_upload(final UZModuleContext uzContext) {
        if (mOssClient == null) {
            return;
        }

        String bucketName = uzContext.optString("bucketName");
        String objectKey = uzContext.optString("objectKey");
        final String filePath = uzContext.makeRealPath(uzContext.optString("file"));

        // The file parameter is resolved through makeRealPath before it is handed to the SDK as
        // the local source path.
        PutObjectRequest put = new PutObjectRequest(bucketName, objectKey, filePath);

        // 上传进度回调
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                JSONObject info = new JSONObject();
                try {
                    // The percentage is computed in float and then truncated, e.g. 512 of 2048
                    // bytes gives 0.25 × 100 = 25.
                    info.put("progress", (int) (((float) currentSize / totalSize) * 100));
                    callback(uzContext, info, null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // Completion replies carry oper=complete, so the script can tell them apart from progress
        // replies, which only have a progress key.
        mOssClient.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                JSONObject info = new JSONObject();
                try {
                    info.put("oper", "complete");
                    info.put("requestId", result.getRequestId());
                    info.put("etag", result.getETag());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback(uzContext, info, null);
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                JSONObject info = new JSONObject();
                // A client-side error takes precedence: only its message is reported and any
                // service error is ignored.
                if (clientException != null) {
                    // 本地异常
                    clientException.printStackTrace();
                    try {
                        info.put("msg", clientException.getMessage());
                        callback(uzContext, null, info);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return;
                }
                if (serviceException != null) {
                    // 服务异常
                    try {
                        info.put("code", serviceException.getErrorCode());
                        info.put("msg", serviceException.getMessage());
                        info.put("requestId", serviceException.getRequestId());
                        info.put("hostId", serviceException.getHostId());
                        callback(uzContext, null, info);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

	/**
	 * Funnels upload and download replies; at every call site in this class exactly one of success
	 * and error is non-null.
	 */
	public void callback(UZModuleContext uzContext, JSONObject success, JSONObject error) {
		uzContext.error(success, error, false);
	}

	// 下载进度回调
	public void callbackForDownload(UZModuleContext uzContext, int progress) {
		JSONObject ret = new JSONObject();
		try {
			ret.put("progress", progress);
			uzContext.success(ret, false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 下载文件
	public void jsmethod_download(final UZModuleContext uzContext) {
		if (mOssClient == null) {
			return;
		}

		String bucketName = uzContext.optString("bucketName");
		String objectKey = uzContext.optString("objectKey");

		String process = uzContext.optString("process");

		final String saveFileName = uzContext.makeRealPath(uzContext.optString("saveFileName"));

		GetObjectRequest get = new GetObjectRequest(bucketName, objectKey);
		// The optional process string is sent as the x-oss-process parameter only when it is
		// non-empty.
		if (!TextUtils.isEmpty(process)) {
			get.setxOssProcess(process);
		}
		mOssClient.asyncGetObject(get, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
			@Override
			public void onSuccess(GetObjectRequest request, GetObjectResult result) {

				// Try-with-resources closes both streams whether copying finishes or fails; an
				// IOException is reported as code -1 with its message.
				try (InputStream is = result.getObjectContent();
						FileOutputStream fos = new FileOutputStream(saveFileName)) {
					byte[] buffer = new byte[4096];
					int currentSize = 0;
					int progress = 0;
					int len;

					JSONObject ret_download_suc = new JSONObject();
					try {
						ret_download_suc.put("oper", "complete");
						ret_download_suc.put("path", saveFileName);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}

					// Progress is recomputed after each read of up to 4096 bytes against the
					// server's content length, and a reply is sent only when the truncated
					// percentage changes, so even a large file produces roughly 100 progress
					// replies rather than one per chunk.
					while ((len = is.read(buffer)) != -1) {
						fos.write(buffer, 0, len);
						currentSize += len;
						int newProgress = (int) ((float) currentSize / result.getContentLength() * 100);

						// 进度变化时回调
						if (newProgress != progress) {
							callbackForDownload(uzContext, progress);
							progress = newProgress;
						}
					}
					try {
						// A final 100 is always sent after the loop, and the completion reply then
						// carries the number of bytes actually written.
						callbackForDownload(uzContext, 100);
						ret_download_suc.put("contentLength", currentSize);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					callback(uzContext, ret_download_suc, null);
				} catch (IOException e) {
					e.printStackTrace();
					JSONObject info = new JSONObject();
					try {
						info.put("code", -1);
						info.put("msg", e.getMessage());
						callback(uzContext, null, info);
					} catch (JSONException e2) {
						e2.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(GetObjectRequest request, ClientException clientException, ServiceException serviceException) {
				// Unlike the upload handler, both branches run independently, so the script gets
				// two error replies if both exceptions are set; the client branch sends a fixed
				// message instead of the exception text.
				if (clientException != null) {
					// 本地异常
					clientException.printStackTrace();
					JSONObject info = new JSONObject();
					try {
						info.put("msg", "download failed");
						callback(uzContext, null, info);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				if (serviceException != null) {
					// 服务异常
					JSONObject info = new JSONObject();
					try {
						info.put("code", serviceException.getErrorCode());
						info.put("msg", serviceException.getMessage());
						info.put("requestId", serviceException.getRequestId());
						info.put("hostId", serviceException.getHostId());
						callback(uzContext, null, info);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * 异步删除对象
	 */
	public void jsmethod_deleteObject(final UZModuleContext uzContext) {
		if (mOssClient == null) {
			return;
		}
		String bucketName = uzContext.optString("bucketName");
		String objectKey = uzContext.optString("objectKey");
		// An empty bucket or key skips the request entirely, and no reply is sent.
		if (!TextUtils.isEmpty(bucketName) && !TextUtils.isEmpty(objectKey)) {
			DeleteObjectRequest delete = new DeleteObjectRequest(bucketName, objectKey);
			mOssClient.asyncDeleteObject(delete, new OSSCompletedCallback<DeleteObjectRequest, DeleteObjectResult>() {
				@Override
				public void onSuccess(DeleteObjectRequest deleteObjectRequest, DeleteObjectResult deleteObjectResult) {
					// Delete reports only a boolean status; the details from either exception are
					// dropped.
					callback(uzContext, true);
				}

				@Override
				public void onFailure(DeleteObjectRequest deleteObjectRequest, ClientException e, ServiceException e1) {
					callback(uzContext, false);
				}
			});
		}
	}

	public void callback(UZModuleContext uzContext, boolean status) {
		// Wraps the boolean as {"status": value}; the same value is also passed as the second
		// argument to success.
		JSONObject ret = new JSONObject();
		try {
			ret.put("status", status);
			uzContext.success(ret, status);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a body of key=value pairs joined by & with URL-encoded values, sends it as text/plain
	 * with the headers from addHeaders, and returns the response text; a non-2xx response or any
	 * exception yields null.
	 */
	private String requestPostBySyn(String url, HashMap<String, String> hashMap) {
		OkHttpClient client = new OkHttpClient()
				.newBuilder()
				.connectTimeout(10, TimeUnit.SECONDS)
				.readTimeout(10, TimeUnit.SECONDS)
				.writeTimeout(10, TimeUnit.SECONDS)
				.build();
		try {
			StringBuilder stringBuilder = new StringBuilder();
			int i = 0;
			// HashMap iteration order is unspecified, which matters only when more than one
			// parameter is sent; signContent passes a single one.
			for (String key : hashMap.keySet()) {
				if (i > 0) {
					stringBuilder.append("&");
				}
				stringBuilder.append(String.format("%s=%s", key, URLEncoder.encode(hashMap.get(key), "utf-8")));
				i++;
			}
			String params = stringBuilder.toString();
			MediaType mediaType = MediaType.parse("text/plain; charset=utf-8");
			RequestBody body = RequestBody.create(mediaType, params);
			final Request request = addHeaders().url(url).post(body).build();
			final Call call = client.newCall(request);
			final Response response = call.execute();
			if (response.isSuccessful()) {
				return response.body().string();
			}
			response.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Every signing request carries these fixed headers plus the device model and the Android
	 * release from Build.
	 */
	private Request.Builder addHeaders() {
		return new Request.Builder()
				.addHeader("Connection", "keep-alive")
				.addHeader("platform", "2")
				.addHeader("phoneModel", Build.MODEL)
				.addHeader("systemVersion", Build.VERSION.RELEASE)
				.addHeader("appVersion", "3.2.0");
	}
}
