/*
 * Serves disc content over HTTP on port 8081, streaming bytes through DiscImageInputStream. serve
 * resolves each request: when it carries an hlds header, earlier responses tagged with hlds are
 * closed first. Names without an extension are rejected, a name matching the disc root's image
 * file name yields the whole disc as a DeviceVariant, and other paths are looked up by plain or
 * index path and limited to certain file types and subtitles. serveDisc then checks Range,
 * If-Range and If-None-Match against a hash-based ETag to choose 200, 206, 304 or 416, and echoes
 * the hlds header. The indexPaths flag, set by serveIndexPaths and cleared by reset, decides which
 * lookup serve uses.
 */
package app.server;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import kr.co.obbelix.disclink.platinum.util.Utils;

import filesystem.Device;
import filesystem.DeviceVariant;

public class HttpDiscServer extends HttpServer
{
	private boolean indexPaths = false;
	DiscExplorer disc;
	DiscStatus discInfo;

	public HttpDiscServer(DiscExplorer discExplorer) throws IOException
	{
		super(8081);
		start();

		this.disc = discExplorer;
		this.discInfo = new DiscStatus(this.disc.getDrive());
	}

    private Response newStreamResponse(Response.Status status, String contentType, InputStream data)
    {
        return new Response(status, contentType, data);
    }

    private Response newTextResponse(Response.Status status, String contentType, String text)
    {
        return new Response(status, contentType, text);
    }

	private boolean isDiscFile(String path)
	{
		// Takes the text after the last '/', or the whole path when there is none, e.g.
		// "/a/b/x.iso" gives "x.iso".
		String realPath = path.substring(path.lastIndexOf("/")+1, path.length());
		if(realPath.equals(DeviceVariant.toFileName(this.disc.getRoot().getName())))
		{
			return true;
		}
		return false;
	}

	private Response serveDisc(Session session, Device source, String mime)
	{
		Map<String, String> header = session.getHeaders();
		String originPath = session.getUri();
		DiscImageInputStream in = new DiscImageInputStream(disc);
		in.open(source);

		// The ETag depends only on the URI and the length, so it stays the same across requests
		// and restarts as long as these do not change.
		String etag = Integer.toHexString((originPath + " " + source.getLength()).hashCode());

		// 기본 응답이다
		Response res;

		// Support (simple) skipping:
		long startFrom = 0;
		long endAt = -1;
		String range = header.get("range");
		if (range != null)
		{
			if (range.startsWith("bytes="))
			{
				range = range.substring("bytes=".length());
				int minus = range.indexOf('-');
				try
				{
					// Only the start-end form with a non-empty start is parsed: "bytes=100-" sets
					// start 100, fails on the empty end and keeps endAt at -1, while "bytes=-500"
					// is ignored and the read starts at 0.
					if (minus > 0)
					{
						startFrom = Long.parseLong(range.substring(0, minus));
						endAt = Long.parseLong(range.substring(minus + 1));
					}
				}
				catch (NumberFormatException ignored)
				{
				}
			}
		}

		// get if-range header. If present, it must match etag or else we
		// should ignore the range request
		String ifRange = header.get("if-range");
		boolean headerIfRangeMissingOrMatching = (ifRange == null || etag.equals(ifRange));

		String ifNoneMatch = header.get("if-none-match");
		boolean headerIfNoneMatchPresentAndMatching = ifNoneMatch != null && ("*".equals(ifNoneMatch) || ifNoneMatch.equals(etag));

		// Change return code and add Content-Range header when skipping is
        // requested
        long filelen = source.getLength();
		// A satisfiable range gives 206, or 304 when If-None-Match also matches.
		if (headerIfRangeMissingOrMatching && range != null && startFrom >= 0 && startFrom < filelen)
		{
            if (headerIfNoneMatchPresentAndMatching)
            {
                res = newTextResponse(Response.Status.NOT_MODIFIED, mime, "");
                res.addHeader("ETag", etag);
            }
            else
            {
                // A missing or too-large end is clamped to the last byte: "bytes=100-" on a
                // 1000-byte file gives 100-999 and Content-Length 900.
                if (endAt < 0 || endAt >= filelen)
                {
                    endAt = filelen - 1;
                }
                long newLen = endAt - startFrom + 1;
                // A reversed range such as 500-100 gives a negative length, which is reported as
                // 0.
                if (newLen < 0)
                {
                    newLen = 0;
                }

                try
                {
                    // Positions the stream at the range start; skip on this stream only moves the
                    // position, so no disc read happens here.
                    in.skip(startFrom);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                res = newStreamResponse(Response.Status.PARTIAL_CONTENT, mime, in);
                res.addHeader("Accept-Ranges", "bytes");
                res.addHeader("Content-Length", "" + newLen);
                res.addHeader("Content-Range", "bytes " + startFrom + "-" + endAt + "/" + filelen);
                res.addHeader("ETag", etag);
            }
        }
        else
        {
            if (headerIfRangeMissingOrMatching && range != null && startFrom >= filelen) {
                // return the size of the file
                // 4xx responses are not trumped by if-none-match
                res = newTextResponse(Response.Status.RANGE_NOT_SATISFIABLE, "text/plain", "");
                res.addHeader("Content-Range", "bytes */" + filelen);
            } else if (range == null && headerIfNoneMatchPresentAndMatching) {
                // full-file-fetch request
                res = newTextResponse(Response.Status.NOT_MODIFIED, mime, "");
            } else if (!headerIfRangeMissingOrMatching && headerIfNoneMatchPresentAndMatching) {
                // range request that doesn't match current etag
                res = newTextResponse(Response.Status.NOT_MODIFIED, mime, "");
            } else {
                // supply the file
                res = newStreamResponse(Response.Status.OK, mime, in);
                res.addHeader("Accept-Ranges", "bytes");
                res.addHeader("Content-Length", "" + filelen);
            }
            res.addHeader("ETag", etag);
        }

		// Echoing hlds tags this response, so a later request that carries hlds can close it in
		// serve.
		if(header.containsKey("hlds"))
		{
			res.addHeader("hlds", header.get("hlds"));
		}
		return res;
	}

	@Override
	public Response serve(Session session)
	{
		// 요청이 오면 이전의 세션은 정리해준다.
		if(session.getHeaders().containsKey("hlds"))
		{
			// Any hlds value on the new request closes every active response that carries an hlds
			// header, not only those with the same value.
			for (Response prev : activeResponses)
			{
				String h = prev.getHeader("hlds");
				if (h != null)
				{
					prev.close();
				}
			}
		}

		Response res = null;
		String originPath = session.getUri();
		String originFilename = "";
		Device source = null;
		boolean existFile = false;

		String[] dirs = originPath.split("/");
		// The last path segment is taken as the requested file name.
		originFilename = dirs[dirs.length - 1];

		if(originFilename.indexOf(".") < 0) //파일 확장자명이 없으면 없는 파일로 처리.
		{
			res = newTextResponse(Response.Status.NOT_FOUND, "text/plain", "Not Found " + originFilename);
			return res;
		}

		// The whole-disc image is served as a synthetic DeviceVariant whose length is the capacity
		// in 2048-byte blocks.
		if(this.isDiscFile(originPath))
		{
			DeviceVariant newDevice = new DeviceVariant();
			newDevice.setName(this.disc.getRoot().getName());
			newDevice.setLength(this.discInfo.getCapacity() * 2048L);
			return serveDisc(session, newDevice, Utils.getMimeType(originPath));
		}

		// Index-path lookup stays in use from serveIndexPaths until reset.
		if(this.indexPaths)
		{
			source = this.disc.findItemByIndexPath(originPath);
		}
		else
		{
			source = this.disc.getItemByPath(originPath);
		}

		if(source==null)
		{
			res = newTextResponse(Response.Status.NOT_FOUND, "text/plain", "Not Found " + originFilename);
			return res;
		}

		// Only file types 500 to 502 from Utils.getFileType, or subtitle files, are served; any
		// other item that is found still gets a 404.
		switch(Utils.getFileType(originPath))
		{
			case 500:case 501:case 502:
				existFile = true;
				break;
		}

		if(existFile!=true && Utils.isSubtitleFile(originPath)!=true)
		{
			res = newTextResponse(Response.Status.NOT_FOUND, "text/plain", "Not Found " + originFilename);
			return res;
		}

		return serveDisc(session, source, Utils.getMimeType(originPath));
	}

	public void serveIndexPaths()
	{
		indexPaths = true;
	}

	/** Ends the responses being sent and serves disc paths again, not index paths. */
	@Override
	public void reset()
	{
		super.reset();
		indexPaths = false;
	}
}
