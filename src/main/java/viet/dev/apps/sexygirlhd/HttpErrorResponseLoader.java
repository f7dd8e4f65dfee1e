/*
 * Loads a request as a future. The converter turns the request into a stream, which is parsed on
 * executor into a ParsedResponse paired with a ResponseSource from sourceFactory. When a flag
 * enables it, the parsed future gets a timeout measured on scheduler, and a timeout is handed to
 * TimeoutFallback. A trace span starts on the converted future and finishes on the final one with
 * reporter, and LoadCallback is attached before that future is returned.
 */
package viet.dev.apps.sexygirlhd;

import android.content.Context;

import com.google.android.gms.ads.internal.client.zzba;
import com.google.android.gms.internal.ads.zzbze;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.regex.Pattern;

/**
 * Converts a request into a response stream, parses it, optionally applies a timeout and
 * reports the outcome.
 */
public final class HttpErrorResponseLoader implements Loader {

  /**
   * Group 1 captures whatever follows the fixed text, for example "404" from "Received error HTTP
   * response code: 404".
   */
  public static final Pattern HTTP_ERROR_PATTERN =
      Pattern.compile("Received error HTTP response code: (.*)");

  public final Context context;
  public final SourceFactory sourceFactory;
  public final RequestConverter converter;
  public final ListeningExecutor executor;
  public final ScheduledExecutorService scheduler;
  public final RequestTracker tracker;
  public final ResultReporter reporter;

  public HttpErrorResponseLoader(
      Context context, SourceFactory sourceFactory,
      RequestConverter converter,
      ListeningExecutor executor,
      ScheduledExecutorService scheduler,
      RequestTracker tracker,
      ResultReporter reporter) {
    this.context = context;
    this.sourceFactory = sourceFactory;
    this.converter = converter;
    this.executor = executor;
    this.scheduler = scheduler;
    this.tracker = tracker;
    this.reporter = reporter;
  }

  public static RequestTracker getTracker(HttpErrorResponseLoader loader) {
    return loader.tracker;
  }

  public static Pattern getErrorPattern() {
    return HTTP_ERROR_PATTERN;
  }

  @Override
  public final FutureResult load(zzbze request) {
    Context context = this.context;
    FutureResult response = converter.convert(request);
    TraceSpan span = TraceSpans.create(context, 11);
    SpanTracking.start(response, span);
    FutureResult parsed = FutureUtils.transformAsync(response, (stream) -> {
          return FutureUtils.immediate(new ParsedResponse(new ResponseSource(sourceFactory), ResponseReader.read(new InputStreamReader((InputStream) stream))));
    }, this.executor);
    FutureResult result = parsed;

    // Optional timeout, controlled by flags.
    if ((Boolean) zzba.zzc().a(Flags.loaderTimeoutEnabled)) {
      // Both flags are read on every load, so a change applies to the next call.
      long timeoutSeconds = ((Integer) zzba.zzc().a(Flags.loaderTimeoutSeconds)).intValue();
      result = FutureUtils.catching(FutureUtils.withTimeout(parsed, timeoutSeconds, TimeUnit.SECONDS, this.scheduler), TimeoutException.class, TimeoutFallback.INSTANCE, AdExecutors.callbackExecutor);
    }

    SpanTracking.finish(result, reporter, span);
    FutureUtils.addCallback(result, new LoadCallback(this), AdExecutors.callbackExecutor);
    return result;
  }
}
