// The native side of MainStage: the built-in songs read from assets/s.txt, and the guitar sound
// engine, which mixes plucked samples into an Oboe output stream.
#include <jni.h>
#include <oboe/Oboe.h>

#include <atomic>
#include <cmath>
#include <mutex>
#include <string>
#include <vector>

namespace {

const int STRING_TO_NOTE[6] = {40, 45, 50, 55, 59, 64};
const int SAMPLE_RATE = 22050;   // rate of the .mpp assets
const int SAMPLE_NOTE = 52;      // MIDI note that g1..g5.mpp hold
const int SLOT_COUNT = 6;        // g1..g5, then the metronome click o.mpp
const int VOICE_STRINGS = 7;     // six strings and the click

struct Voice {
    int slot = -1;
    double position = 0;
    double pitch = 1;  // playback speed against the sample's own rate
    float volume = 0;
};

struct Engine : oboe::AudioStreamDataCallback {
    std::mutex mutex;
    std::vector<float> samples[SLOT_COUNT];
    Voice voices[2][VOICE_STRINGS];  // [part][string]: part 0 chords and patterns, 1 notes
    std::shared_ptr<oboe::AudioStream> stream;
    std::atomic<int> ready_count{0};

    oboe::DataCallbackResult onAudioReady(oboe::AudioStream *audio_stream, void *audio_data, int32_t frames) override {
        float *out = static_cast<float *>(audio_data);
        int channels = audio_stream->getChannelCount();
        double rate = (double) SAMPLE_RATE / audio_stream->getSampleRate();
        std::lock_guard<std::mutex> lock(mutex);
        for (int i = 0; i < frames; i++) {
            float mix = 0;
            for (auto &part : voices) {
                for (Voice &v : part) {
                    if (v.slot < 0) continue;
                    const std::vector<float> &s = samples[v.slot];
                    size_t index = (size_t) v.position;
                    if (index + 1 >= s.size()) {
                        v.slot = -1;
                        continue;
                    }
                    double frac = v.position - index;
                    mix += v.volume * (float) (s[index] * (1 - frac) + s[index + 1] * frac);
                    v.position += v.pitch * rate;
                }
            }
            mix *= 0.5f;
            for (int c = 0; c < channels; c++) out[i * channels + c] = mix;
        }
        ready_count++;
        return oboe::DataCallbackResult::Continue;
    }

    void stop() {
        std::shared_ptr<oboe::AudioStream> old;
        {
            std::lock_guard<std::mutex> lock(mutex);
            old.swap(stream);
        }
        if (old) {
            old->stop();
            old->close();
        }
    }

    void start() {
        stop();
        oboe::AudioStreamBuilder builder;
        builder.setDirection(oboe::Direction::Output)
                ->setPerformanceMode(oboe::PerformanceMode::LowLatency)
                ->setSharingMode(oboe::SharingMode::Exclusive)
                ->setFormat(oboe::AudioFormat::Float)
                ->setChannelCount(oboe::ChannelCount::Mono)
                ->setDataCallback(this);
        std::shared_ptr<oboe::AudioStream> opened;
        if (builder.openStream(opened) != oboe::Result::OK) return;
        {
            std::lock_guard<std::mutex> lock(mutex);
            stream = opened;
        }
        opened->requestStart();
    }
};

// Never freed, so nothing is torn down under a running stream when the process ends.
Engine *engine = new Engine();
std::vector<std::vector<int>> *songs = new std::vector<std::vector<int>>();
std::vector<std::string> *lyrics = new std::vector<std::string>();

// Reads a whole asset through the AssetManager's Java open(), as Android and Robolectric both
// serve it.
std::string ReadAsset(JNIEnv *env, jobject mgr, jstring name) {
    std::string data;
    jclass manager_class = env->GetObjectClass(mgr);
    jmethodID open = env->GetMethodID(manager_class, "open", "(Ljava/lang/String;)Ljava/io/InputStream;");
    jobject input = env->CallObjectMethod(mgr, open, name);
    if (env->ExceptionCheck() || input == nullptr) {
        env->ExceptionClear();
        return data;
    }
    jclass input_class = env->GetObjectClass(input);
    jmethodID read = env->GetMethodID(input_class, "read", "([B)I");
    jmethodID close = env->GetMethodID(input_class, "close", "()V");
    jbyteArray buffer = env->NewByteArray(65536);
    for (;;) {
        jint n = env->CallIntMethod(input, read, buffer);
        if (env->ExceptionCheck()) {
            env->ExceptionClear();
            break;
        }
        if (n <= 0) break;
        size_t old_size = data.size();
        data.resize(old_size + n);
        env->GetByteArrayRegion(buffer, 0, n, reinterpret_cast<jbyte *>(&data[old_size]));
    }
    env->CallVoidMethod(input, close);
    env->ExceptionClear();
    return data;
}

}  // namespace

extern "C" {

JNIEXPORT void JNICALL
Java_com_bravodor_myguitarphone_MainStage_loadSong(JNIEnv *env, jobject, jobject mgr, jstring name) {
    std::string text = ReadAsset(env, mgr, name);
    songs->clear();
    lyrics->clear();
    // One song a line: numbers, and quoted lyrics, which become 10000 + their index among all
    // the built-in songs' lyrics.
    std::vector<int> song;
    size_t i = 0;
    while (i <= text.size()) {
        if (i == text.size() || text[i] == '\n') {
            if (i < text.size() || !song.empty()) songs->push_back(song);
            song.clear();
            i++;
        } else if (text[i] == '"') {
            size_t end = text.find('"', i + 1);
            if (end == std::string::npos) end = text.size();
            song.push_back(10000 + (int) lyrics->size());
            lyrics->push_back(text.substr(i + 1, end - i - 1));
            i = end + 1;
        } else if (text[i] >= '0' && text[i] <= '9') {
            int value = 0;
            while (i < text.size() && text[i] >= '0' && text[i] <= '9') value = value * 10 + (text[i++] - '0');
            song.push_back(value);
        } else {
            i++;
        }
    }
}

JNIEXPORT jint JNICALL
Java_com_bravodor_myguitarphone_MainStage_songLength(JNIEnv *, jobject, jint song) {
    if (song < 0 || song >= (int) songs->size()) return 0;
    return (jint) (*songs)[song].size();
}

JNIEXPORT jint JNICALL
Java_com_bravodor_myguitarphone_MainStage_songData(JNIEnv *, jobject, jint song, jint index) {
    if (song < 0 || song >= (int) songs->size()) return 0;
    const std::vector<int> &data = (*songs)[song];
    if (index < 0 || index >= (int) data.size()) return 0;
    return data[index];
}

JNIEXPORT jstring JNICALL
Java_com_bravodor_myguitarphone_MainStage_songLyric(JNIEnv *env, jobject, jint index) {
    if (index < 0 || index >= (int) lyrics->size()) return env->NewStringUTF("");
    return env->NewStringUTF((*lyrics)[index].c_str());
}

JNIEXPORT void JNICALL
Java_com_bravodor_myguitarphone_MainStage_loadAsset(JNIEnv *env, jobject, jobject mgr, jstring name, jint slot) {
    if (slot < 0 || slot >= SLOT_COUNT) return;
    std::string data = ReadAsset(env, mgr, name);
    std::vector<float> samples(data.size() / 2);
    for (size_t i = 0; i < samples.size(); i++) {
        int16_t v = (int16_t) ((uint8_t) data[i * 2] | ((uint8_t) data[i * 2 + 1] << 8));
        samples[i] = v / 32768.0f;
    }
    std::lock_guard<std::mutex> lock(engine->mutex);
    engine->samples[slot].swap(samples);
}

JNIEXPORT void JNICALL
Java_com_bravodor_myguitarphone_MainStage_playAudio(JNIEnv *, jobject, jint string, jint fret, jint instrument, jfloat volume) {
    if (string < 0 || string >= VOICE_STRINGS) return;
    std::lock_guard<std::mutex> lock(engine->mutex);
    Voice &v = engine->voices[instrument % 2][string];
    v.position = 0;
    v.volume = volume;
    if (string == 6) {
        v.slot = SLOT_COUNT - 1;
        v.pitch = 1;
    } else {
        v.slot = (instrument / 2) % (SLOT_COUNT - 1);
        v.pitch = std::pow(2.0, (STRING_TO_NOTE[string] + fret - SAMPLE_NOTE) / 12.0);
    }
}

JNIEXPORT void JNICALL
Java_com_bravodor_myguitarphone_MainStage_stopPlayAudio(JNIEnv *, jobject, jint string, jint, jint instrument) {
    std::lock_guard<std::mutex> lock(engine->mutex);
    if (string == 9999) {
        for (auto &part : engine->voices)
            for (Voice &v : part) v.slot = -1;
    } else if (string >= 0 && string < VOICE_STRINGS) {
        engine->voices[instrument % 2][string].slot = -1;
    }
}

JNIEXPORT void JNICALL
Java_com_bravodor_myguitarphone_MainStage_startAudio(JNIEnv *, jobject) {
    engine->start();
}

JNIEXPORT void JNICALL
Java_com_bravodor_myguitarphone_MainStage_stopAudio(JNIEnv *, jobject) {
    engine->stop();
}

JNIEXPORT jint JNICALL
Java_com_bravodor_myguitarphone_MainStage_getOnAudioReadyCount(JNIEnv *, jobject) {
    return engine->ready_count.load();
}

}  // extern "C"
