/*
 * Performs one HTTP GET and returns the response body as a single string. For any status other
 * than 200, it returns a text message containing the status line instead of throwing. Lines are
 * read in the platform default charset and joined without their line breaks, so <a>\n<b> comes
 * back as <a><b>.
 */
package kr.lanvolix.Dokoiku;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class GetNaverOpenApi
{
	/**
	 * Each instance keeps its own client, and Dokoiku creates a new instance for each search.
	 */
	private HttpClient client = new DefaultHttpClient();

	public String Getter(String uri) throws IllegalStateException, ClientProtocolException, IOException

	{
		String answer = null;
		HttpGet method = new HttpGet(uri);

		HttpResponse response = client.execute(method);
		StatusLine statusline = response.getStatusLine();
		if (statusline.getStatusCode() == HttpStatus.SC_OK)
		{
			HttpEntity httpentity = response.getEntity();
			BufferedReader reader = new BufferedReader(new InputStreamReader(httpentity.getContent() ) );
			StringBuffer strbuffer = new StringBuffer();
			String line = null;
			try
			{
				while ((line = reader.readLine() ) != null)
				{
					strbuffer.append(line);
					Log.d("Kitwi", "copying line");
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
				throw e;	// 끊긴 응답을 완전한 답으로 돌려주지 않는다.
			}
			finally
			{
				// Assigned even when a read fails, but the rethrow above means the text is
				// returned only after a complete read.
				answer = strbuffer.toString();
				Log.d("Kitwi", "line copy done");
				try
				{
					reader.close();
				}
				catch (IOException e)
				{
					method.abort();
					e.printStackTrace();
				}
			}
		}
		else
		{
			answer = "서버 에러：　" + statusline.toString();
		}

		return answer;
	}
}
