/*
 * Keeps the latest ping, TCP and HTTP diagnosis results as JSON strings in a file cache, one fixed
 * key each. A single instance, built on the first getInstance call, owns the cache handle and a
 * Gson converter. setNetDiagResult serialises an object under a key, getNetDiagResult parses it
 * back into a requested class, and clear drops all three keys.
 */
package com.dalrevex.sdk.http.utils.netdiagnosis.storage;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.dalrevex.sdk.common.utils.Cache;
import com.dalrevex.sdk.common.utils.SpOperator;

public class NetDiagStorage<T> {

  public static final String PING_DIAG_RESULT_KEY = "PING_DIAG_RESULT_KEY";
  public static final String TCP_DIAG_RESULT_KEY = "TCP_DIAG_RESULT_KEY";
  public static final String HTTP_DIAG_RESULT_KEY = "HTTP_DIAG_RESULT_KEY";


  private SpOperator sharePreferenceOperator;

  private Gson gson;

  private static volatile NetDiagStorage INSTANCE;

  private NetDiagStorage() {

  }

  /**
   * Only the first call's context is used to open the cache; later calls return the same instance
   * whatever context they pass.
   */
  public static NetDiagStorage<Object> getInstance(Context context) {
    if (INSTANCE == null) {
      synchronized (NetDiagStorage.class) {
        if (INSTANCE == null) {
          // Published only once its members are set.
          NetDiagStorage storage = new NetDiagStorage();
          storage.sharePreferenceOperator = Cache.getInstance().getFileCache(context);
          storage.gson = new Gson();
          INSTANCE = storage;
        }
      }
    }
    return INSTANCE;
  }

  public void clear() {
    try {
      // Only the three diagnosis keys are removed; other entries in the same cache stay.
      sharePreferenceOperator.remove(PING_DIAG_RESULT_KEY);
      sharePreferenceOperator.remove(TCP_DIAG_RESULT_KEY);
      sharePreferenceOperator.remove(HTTP_DIAG_RESULT_KEY);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * 获取网络诊断结果
   *
   * @param key    结果对应的key
   * @param clazzT 结果对应的Class
   * @param <T>    泛型
   * @return 结果
   */
  public <T> T getNetDiagResult(String key, Class<T> clazzT) {
    String resultStr = sharePreferenceOperator.readString(key);
    // A missing or empty entry and JSON that cannot be parsed into clazzT both yield null, so
    // callers cannot tell them apart.
    if (TextUtils.isEmpty(resultStr)) {
      return null;
    }
    try {
      return gson.fromJson(resultStr, clazzT);
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * 设置网络诊断结果
   *
   * @param key    结果对应的key
   * @param result 结果
   */
  public void setNetDiagResult(String key, T result) {
    try {
      sharePreferenceOperator.writeString(key, gson.toJson(result));
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

}
