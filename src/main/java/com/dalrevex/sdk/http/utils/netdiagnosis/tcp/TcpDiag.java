/*
 * Measures TCP connect time to a host and port by connecting count times on a background thread,
 * then reports the statistics to a Dispatcher. start strips the URL protocol and queues run. run
 * calls tcpDiag, stamps host and port on the result and sends it to onSuccess. tcpDiag times each
 * attempt, packs successful times at the front of an array and hands them to
 * TcpDiagTools.parseResult.
 */
package com.dalrevex.sdk.http.utils.netdiagnosis.tcp;

import android.util.Log;

import com.dalrevex.sdk.common.interfaces.Dispatcher;
import com.dalrevex.sdk.common.interfaces.DispatcherManager;
import com.dalrevex.sdk.http.utils.netdiagnosis.Utils;
import com.dalrevex.sdk.http.utils.netdiagnosis.bean.TcpDiagResult;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;

public final class TcpDiag {

  private final String TAG = "TcpDiag";
  private final String dest;
  private final int port;
  private final int count;
  private final Dispatcher callback;

  private TcpDiag(String dest, int port, int count, Dispatcher callback) {
    this.dest = dest;
    this.port = port;
    this.count = count;
    this.callback = callback;
  }

  private void run() {
    try {
      // tcpDiag never returns null. Any exception, such as a negative count when the array is
      // made, is only printed, and the callback hears nothing.
      TcpDiagResult result = tcpDiag();
      result.setDest(dest);
      result.setPort(port);
      DispatcherManager.getInstance().onSuccess(callback, "completed", result);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static void start(String dest, int port, int count,
                           Dispatcher callback) {
    try {
      dest = Utils.removeUrlProtocol(dest);
      final TcpDiag tcpDiag = new TcpDiag(dest, port, count, callback);
      Utils.runInBack(new Runnable() {
        @Override
        public void run() {
          tcpDiag.run();
        }
      });
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private TcpDiagResult tcpDiag() {
    int[] resultArr = new int[count];
    int intervalTime = 0;
    long startTime;
    long endTime;
    int loss = 0;
    int lastIndex = -1;
    for (int i = 0; i < count; i++) {
      startTime = System.currentTimeMillis();
      boolean connected = true;
      try {
        TcpDiagTools.connect(new InetSocketAddress(dest, port), 20000);
      } catch (IOException e) {
        e.printStackTrace();
        Log.d(TAG, "socket connect error: " + e.getMessage());
        String reason = "";
        if (e instanceof SocketTimeoutException) {
          reason = "timeOut";
        } else {
          reason = "notReach";
        }
        Log.d(TAG, reason);
        // A failure on the very first attempt ends the test at once, with a result holding only
        // loss 1; no later attempts are tried.
        if (i == 0) { // diag failed directly
          TcpDiagResult result = new TcpDiagResult();
          result.setLoss(1);
          return result;
        }
        loss++;
        connected = false;
      }
      endTime = System.currentTimeMillis();

      intervalTime = (int) (endTime - startTime);
      // Only connected attempts are samples; lastIndex is the last one stored.
      if (connected) {
        // Example: count 3 with 40 ms, a timeout, then 60 ms gives resultArr [40, 60, 0],
        // lastIndex 1 and loss 1.
        resultArr[++lastIndex] = intervalTime;
      }
      // An attempt under 100 ms, whether it succeeded or failed, is padded with a sleep so
      // attempts start about 100 ms apart; 40 ms sleeps 60 ms.
      if (100 > intervalTime && intervalTime > 0)
        try {
          Thread.sleep(100 - intervalTime);
        } catch (Exception e) {
          e.printStackTrace();
        }
    }
    // lastIndex stays -1 only when count is 0, since a first-attempt failure has already returned;
    // the empty result keeps parseResult from dividing by zero.
    if (lastIndex == -1) {
      return new TcpDiagResult();
    } else {
      return TcpDiagTools.parseResult(resultArr, lastIndex, loss);
    }
  }
}
