/*
 * The task from buildShortDynamicLink cannot fail here, whereas the real call goes to the service
 * and can complete with an exception.
 */
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for Firebase Dynamic Links' DynamicLink and its builders
 * (com.google.firebase:firebase-dynamic-links), whose service Google has shut down. The long link
 * is built as the real builder builds it: the domain prefix, then {@code /?link=} and the
 * parameters that were set. The short link, which the gone service used to make, is made on the
 * device from the long link: its scheme and host with a code drawn from the whole long link, and
 * the preview link is the short link with {@code d=1}. The task comes from the real
 * play-services-tasks, already completed.
 */
public final class DynamicLink {

    private final Uri uri;

    DynamicLink(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    public static final class Builder {

        private Uri link;
        private String domainUriPrefix;
        private Uri longLink;
        private final Map<String, String> parametros = new LinkedHashMap<>();

        Builder() {
        }

        public Builder setLink(Uri link) {
            this.link = link;
            return this;
        }

        public Builder setDomainUriPrefix(String domainUriPrefix) {
            this.domainUriPrefix = domainUriPrefix;
            return this;
        }

        public Builder setAndroidParameters(AndroidParameters androidParameters) {
            parametros.putAll(androidParameters.valores);
            return this;
        }

        public Builder setIosParameters(IosParameters iosParameters) {
            parametros.putAll(iosParameters.valores);
            return this;
        }

        public Builder setSocialMetaTagParameters(SocialMetaTagParameters socialMetaTagParameters) {
            parametros.putAll(socialMetaTagParameters.valores);
            return this;
        }

        public Builder setLongLink(Uri longLink) {
            this.longLink = longLink;
            return this;
        }

        public DynamicLink buildDynamicLink() {
            Uri.Builder largo = Uri.parse(domainUriPrefix + "/").buildUpon()
                    .appendQueryParameter("link", link.toString());
            for (Map.Entry<String, String> p : parametros.entrySet()) {
                largo.appendQueryParameter(p.getKey(), p.getValue());
            }
            return new DynamicLink(largo.build());
        }

        /**
         * Only the long link is read, so a builder without setLongLink throws NullPointerException
         * here, while the real builder can shorten from the link, domain prefix and parameters
         * that were set.
         */
        public Task<ShortDynamicLink> buildShortDynamicLink() {
            final Uri corto = new Uri.Builder().scheme(longLink.getScheme()).authority(longLink.getAuthority())
                    .appendPath(Integer.toString(longLink.toString().hashCode() & 0x7fffffff, 36)).build();
            final Uri vista = corto.buildUpon().appendQueryParameter("d", "1").build();
            return Tasks.forResult(new ShortDynamicLink() {
                @Override
                public Uri getShortLink() {
                    return corto;
                }

                @Override
                public Uri getPreviewLink() {
                    return vista;
                }
            });
        }
    }

    public static final class AndroidParameters {

        final Map<String, String> valores = new LinkedHashMap<>();

        public static final class Builder {

            private final AndroidParameters hechos = new AndroidParameters();

            public Builder(String packageName) {
                hechos.valores.put("apn", packageName);
            }

            public Builder setMinimumVersion(int minimumVersion) {
                hechos.valores.put("amv", String.valueOf(minimumVersion));
                return this;
            }

            public AndroidParameters build() {
                return hechos;
            }
        }
    }

    public static final class IosParameters {

        final Map<String, String> valores = new LinkedHashMap<>();

        public static final class Builder {

            private final IosParameters hechos = new IosParameters();

            public Builder(String bundleId) {
                hechos.valores.put("ibi", bundleId);
            }

            public Builder setAppStoreId(String appStoreId) {
                hechos.valores.put("isi", appStoreId);
                return this;
            }

            public Builder setMinimumVersion(String minimumVersion) {
                hechos.valores.put("imv", minimumVersion);
                return this;
            }

            public IosParameters build() {
                return hechos;
            }
        }
    }

    public static final class SocialMetaTagParameters {

        final Map<String, String> valores = new LinkedHashMap<>();

        public static final class Builder {

            private final SocialMetaTagParameters hechos = new SocialMetaTagParameters();

            public Builder setTitle(String title) {
                hechos.valores.put("st", title);
                return this;
            }

            public Builder setDescription(String description) {
                hechos.valores.put("sd", description);
                return this;
            }

            public Builder setImageUrl(Uri imageUrl) {
                hechos.valores.put("si", imageUrl.toString());
                return this;
            }

            public SocialMetaTagParameters build() {
                return hechos;
            }
        }
    }
}
