package no.calvadex.mobile.service;

import android.content.Context;
import android.nfc.Tag;

import no.calvadex.mobile.task.cache.AsyncRunner;
import no.calvadex.reader.media.InspectedMedia;

/**
 * Reads a travel card over NFC with the card-reader library.
 */
public final class TravelCardReader {
    public static final Companion Companion = new Companion();

    private TravelCardReader() {
    }

    public static final class Companion {
        private Companion() {
        }

        /** Background work that reads one tag into an InspectedMedia. */
        public static final class ReadTagFunction implements AsyncRunner.Request<InspectedMedia> {
            private final Tag tag;

            public ReadTagFunction(Tag tag) {
                this.tag = tag;
            }

            @Override
            public InspectedMedia execute(Context context) throws Exception {
                return InspectedMedia.inspect(tag);
            }
        }
    }
}
