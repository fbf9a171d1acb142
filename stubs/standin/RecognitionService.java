package standin;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/**
 * Stand-in for the song recognition service that ACRActivity asks (outside code, not available
 * here). It knows the backend stand-in's catalogue, whose songs are sine tones, each a semitone
 * above the one before (BackendServer.wav): it finds the one pitch that carries most of a recorded
 * clip's energy and answers with the catalogue song of that pitch, or null when the clip holds no
 * clear catalogue tone.
 */
public final class RecognitionService {

    private static final String CATALOGUE = "stubs/standin/catalogue.json";
    /** Share of the clip's energy the best pitch must carry to count as heard. */
    private static final double MIN_SHARE = 0.5;

    /** A recognised song. */
    public static final class Match {
        public String sid, title, author;
    }

    private static final class Catalogue {
        List<Match> songs;
    }

    private static List<Match> songs;

    private RecognitionService() {
    }

    /** The song playing in a clip of 16-bit mono PCM, or null for none. */
    public static Match recognize(short[] pcm, int sampleRate) throws IOException {
        int length = pcm.length;
        double energy = 0;
        for (int i = 0; i < length; i++) {
            energy += (double) pcm[i] * pcm[i];
        }
        if (length == 0 || energy / length < 100) return null;

        int best = -1;
        double bestShare = 0;
        for (int p = 0; p < catalogue().size(); p++) {
            double share = 2 * power(pcm, length, sampleRate, hz(p)) / (length * energy);
            if (share > bestShare) {
                bestShare = share;
                best = p;
            }
        }
        return bestShare < MIN_SHARE ? null : catalogue().get(best);
    }

    /** The tone BackendServer gives the catalogue's song at index pitch: 220 Hz times 2^(pitch/12). */
    private static double hz(int pitch) {
        return 220 * Math.pow(2, pitch / 12.0);
    }

    /** Goertzel: the squared magnitude of the clip's component at one frequency. */
    private static double power(short[] pcm, int length, int sampleRate, double hz) {
        double coeff = 2 * Math.cos(2 * Math.PI * hz / sampleRate);
        double s1 = 0, s2 = 0;
        for (int i = 0; i < length; i++) {
            double s = pcm[i] + coeff * s1 - s2;
            s2 = s1;
            s1 = s;
        }
        return s1 * s1 + s2 * s2 - coeff * s1 * s2;
    }

    private static synchronized List<Match> catalogue() throws IOException {
        if (songs == null) {
            try (Reader in = Files.newBufferedReader(Paths.get(CATALOGUE), StandardCharsets.UTF_8)) {
                songs = new Gson().fromJson(in, Catalogue.class).songs;
            }
        }
        return songs;
    }
}
