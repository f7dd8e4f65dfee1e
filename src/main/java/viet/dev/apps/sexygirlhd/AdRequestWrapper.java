/*
 * Binds LiteMessageBuilder to u2, handing its constructor the instance z.L() returns.
 */
package viet.dev.apps.sexygirlhd;

public final class AdRequestWrapper extends com.google.android.gms.internal.ads.u2 implements LiteMessageBuilder {
    public AdRequestWrapper() {
        super(com.google.android.gms.internal.ads.z.L());
    }
}
