/*
 * Reads text from app assets or from files, and writes text files, turning I/O failures into a
 * null result or a printed stack trace.
 */
package utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Text file helpers. Each returns null, or writes nothing, when the file cannot be read or written.
 */
public class quote
{
	public static String readAssetsTxt(Context context, String path)
	{
		try (InputStream in = context.getAssets().open(path))
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			// Copies in 8 KB chunks until read returns -1 at end of stream; a read may fill less
			// than the buffer, so only n bytes are copied.
			for(int n; (n = in.read(buffer)) != -1;)
			{
				out.write(buffer, 0, n);
			}
			// Decoding after all bytes are collected keeps multi-byte UTF-8 characters that
			// straddle two chunks intact.
			return out.toString("UTF-8");
		}
		catch (IOException e)
		{
			return null;
		}
	}

	public static String ReadTxt(File file, String charset)
	{
		try
		{
			// An unknown charset name throws UnsupportedEncodingException, an IOException, so it
			// also gives null.
			return new String(Files.readAllBytes(file.toPath()), charset);
		}
		catch (IOException e)
		{
			return null;
		}
	}

	public static void WriterTxt(File file, String text)
	{
		try
		{
			// With no options Files.write creates the file or truncates an existing one, replacing
			// all its content.
			Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
}
