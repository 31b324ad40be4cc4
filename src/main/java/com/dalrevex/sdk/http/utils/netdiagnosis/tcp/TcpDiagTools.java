/*
 * Helpers for the TCP diagnosis: a single connection attempt that checks only reachability, and
 * statistics over the measured connect times.
 */
package com.dalrevex.sdk.http.utils.netdiagnosis.tcp;

import com.dalrevex.sdk.http.utils.netdiagnosis.bean.TcpDiagResult;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class TcpDiagTools {


  /**
   * Connects a new socket with timeOut in milliseconds and always closes it. Connect failures,
   * including SocketTimeoutException, reach the caller; close failures are only printed.
   */
  public static void connect(InetSocketAddress socketAddress,int timeOut) throws IOException{
    /** TCP Socket **/
      Socket socket = null;

      try {
          socket = new Socket();
          socket.connect(socketAddress, timeOut);
      } catch (IOException e1) {
          throw e1;
      }finally {
          if (socket != null) {
              try {
                  socket.close();
              } catch (IOException e) {
                  e.printStackTrace();
              }
          }
      }
  }

  /**
   * Reads resultArr[0..lastIndex]. lastIndex must be at least 0, since the average divides by
   * lastIndex + 1. For [40, 60] it sets count 2, min 40, max 60, total 100 and integer avg 50.
   */
  public static TcpDiagResult parseResult(int[] resultArr, int lastIndex, int loss) {

    TcpDiagResult result = new TcpDiagResult();

    int intervalTime;
    int min = 1000000;
    int max = 0;
    int total = 0;

    for (int j = 0; j <= lastIndex; j++) {
      intervalTime = resultArr[j];
      if (intervalTime > max) {
        max = intervalTime;
      }
      if (intervalTime < min) {
        min = intervalTime;
      }
      total += intervalTime;
    }
    int count = lastIndex + 1;

    result.setCount(count);
    result.setLoss(loss);
    result.setMin(min);
    result.setMax(max);
    result.setAvg(total / count);
    result.setTotal(total);

    return result;
  }
}
