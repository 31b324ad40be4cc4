/*
 * Runs the system ping command against a host on a background thread and reports the parsed
 * outcome to a Dispatcher. start strips any URL protocol and queues run, which calls pingCmd to
 * execute the command, collect its output and hand the text to PingDiagTools.parseResult. A null
 * from pingCmd becomes onError, and any other result gets the host set and goes to onSuccess.
 */
package com.dalrevex.sdk.http.utils.netdiagnosis.ping;

import com.dalrevex.sdk.common.interfaces.Dispatcher;
import com.dalrevex.sdk.common.interfaces.DispatcherManager;
import com.dalrevex.sdk.http.utils.netdiagnosis.Utils;
import com.dalrevex.sdk.http.utils.netdiagnosis.bean.PingDiagResult;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Locale;

public final class PingDiag {
  public static final String TAG = "PingDiag";
  private final String dest;
  private final int count;
  private final Dispatcher callback;

  private PingDiag(String dest, int count, Dispatcher callback) {
    this.dest = dest;
    this.count = count;
    this.callback = callback;
  }

  private PingDiagResult pingCmd() {
    String line;
    StringBuilder stringBuilder;
    String pingCmd;
    stringBuilder = new StringBuilder();
    // With count 4 and host example.org the command is "ping -c 4 example.org".
    pingCmd = String.format(Locale.getDefault(), "ping -c %d %s", count, dest);

    java.lang.Process process = null;
    BufferedReader successReader = null;
    try {
      process = Runtime.getRuntime().exec(pingCmd);
      successReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
      BufferedReader errorReader =
          new BufferedReader(new InputStreamReader(process.getErrorStream()));
      // Standard output is read to its end first, one newline kept per line, then standard error
      // is appended without newlines, so the parser sees error text after the normal output.
      while ((line = successReader.readLine()) != null) {
        stringBuilder.append(line);
        stringBuilder.append("\n");
      }
      while ((line = errorReader.readLine()) != null) {
        stringBuilder.append(line);
      }
      successReader.close();
      errorReader.close();
      process.waitFor();
    } catch (IOException e) {
      e.printStackTrace();
      return null;
    } catch (InterruptedException e) {
      e.printStackTrace();
      // Restores the interrupt flag, which catching the exception cleared, before giving up with
      // null.
      Thread.currentThread().interrupt();
      return null;
    } finally {
      try {
        if (successReader != null) {
          successReader.close();
        }
        if (process != null) {
          // Ends the process even when reading failed partway, so no ping keeps running after this
          // method returns.
          process.destroy();
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    return PingDiagTools.parseResult(stringBuilder.toString());
  }

  private void run() {
    try {
      PingDiagResult result = pingCmd();
      // No result when ping could not run to its end.
      if (result == null) {
        DispatcherManager.getInstance().onError(callback, new Exception("ping failed: " + dest));
        return;
      }
      result.setDest(dest);
      DispatcherManager.getInstance().onSuccess(callback, "completed", result);
    } catch (Exception e) {
      // Any exception from parsing or dispatch is only printed, and the callback then gets neither
      // onSuccess nor onError.
      e.printStackTrace();
    }
  }

  public static void start(String dest, int count, Dispatcher callback) {
    try {
      dest = Utils.removeUrlProtocol(dest);
      final PingDiag pingDiag = new PingDiag(dest, count, callback);
      Utils.runInBack(new Runnable() {
        @Override
        public void run() {
          pingDiag.run();
        }
      });
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
