/*
 * OkHttp callback that writes a downloaded response body to the file fileName under the directory
 * path, replacing any existing file. Progress and failures are only printed to standard output;
 * nothing is retried or passed back to the caller.
 */
package app.server;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import kotlin.io.ByteStreamsKt;
import kotlin.io.CloseableKt;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class DownloadCallback implements Callback {
	public final String path;
	public final String fileName;

	@Override
	public void onResponse(Call call, Response response) throws IOException {
		System.out.println("文件路径" + path);
		File file = new File(path, fileName);
		// An existing file is deleted first, and a fresh File is built for the same name before
		// the stream opens it.
		if (file.exists()) {
			file.delete();
			file = new File(path, fileName);
		}
		FileOutputStream stream = new FileOutputStream(file);
		try {
			ResponseBody body = response.body();
			InputStream input;
			byte[] bytes;
			// The whole body is read into memory at once before it is written, so heap use grows
			// with the file size.
			if (body != null && (input = body.source().inputStream()) != null) {
				bytes = ByteStreamsKt.readBytes(input);
			} else {
				bytes = null;
			}
			stream.write(bytes);
		} catch (Throwable e) {
			try {
				throw e;
			} finally {
				// The stream is closed before the original error propagates, and any failure while
				// closing is attached to that error as suppressed.
				CloseableKt.closeFinally(stream, e);
			}
		}
		CloseableKt.closeFinally(stream, null);
		System.out.println("数据库文件" + fileName + "更新成功");
	}

	public DownloadCallback(String path, String fileName) {
		this.path = path;
		this.fileName = fileName;
	}

	@Override
	public void onFailure(Call call, IOException e) {
		System.out.println("数据库文件更新失败");
		System.out.println("onFailure: " + e.getMessage());
	}
}
