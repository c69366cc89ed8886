// Stand-in for Oboe's output stream (see include/oboe/Oboe.h): the "device" is the file
// target/speaker.wav, filled in real time while a stream runs.
#include <oboe/Oboe.h>

#include <chrono>
#include <cstdio>
#include <mutex>
#include <vector>

namespace oboe {

namespace {
constexpr int32_t kDeviceRate = 44100;
constexpr int32_t kBurstFrames = 256;
const char *kSpeakerPath = "target/speaker.wav";
std::mutex speakerMutex;
bool speakerCreated = false;

void put32(FILE *f, uint32_t v) { fwrite(&v, 4, 1, f); }
void put16(FILE *f, uint16_t v) { fwrite(&v, 2, 1, f); }

// Appends PCM to the speaker file, made anew by the first stream of this process.
void appendPcm(const std::vector<int16_t> &pcm, int32_t rate, int32_t channels) {
    std::lock_guard<std::mutex> lock(speakerMutex);
    FILE *f = fopen(kSpeakerPath, speakerCreated ? "r+b" : "w+b");
    if (!f) return;
    if (!speakerCreated) {
        speakerCreated = true;
        fwrite("RIFF", 1, 4, f); put32(f, 36);
        fwrite("WAVEfmt ", 1, 8, f); put32(f, 16); put16(f, 1); put16(f, (uint16_t) channels);
        put32(f, (uint32_t) rate); put32(f, (uint32_t) (rate * channels * 2)); put16(f, (uint16_t) (channels * 2)); put16(f, 16);
        fwrite("data", 1, 4, f); put32(f, 0);
    }
    fseek(f, 0, SEEK_END);
    fwrite(pcm.data(), 2, pcm.size(), f);
    long size = ftell(f);
    fseek(f, 4, SEEK_SET); put32(f, (uint32_t) (size - 8));
    fseek(f, 40, SEEK_SET); put32(f, (uint32_t) (size - 44));
    fclose(f);
}
}  // namespace

AudioStream::AudioStream(int32_t rate, int32_t channels, AudioStreamDataCallback *cb)
    : sampleRate(rate), channelCount(channels), callback(cb) {}

AudioStream::~AudioStream() { close(); }

Result AudioStream::requestStart() {
    if (running.exchange(true)) return Result::OK;
    worker = std::thread(&AudioStream::run, this);
    return Result::OK;
}

Result AudioStream::stop() {
    running = false;
    if (worker.joinable() && worker.get_id() != std::this_thread::get_id()) worker.join();
    return Result::OK;
}

Result AudioStream::close() { return stop(); }

void AudioStream::run() {
    std::vector<float> buffer(kBurstFrames * channelCount);
    std::vector<int16_t> pcm;
    auto due = std::chrono::steady_clock::now();
    const auto burst = std::chrono::microseconds(1000000LL * kBurstFrames / sampleRate);
    while (running) {
        std::this_thread::sleep_until(due);
        due += burst;
        bool more = callback->onAudioReady(this, buffer.data(), kBurstFrames) == DataCallbackResult::Continue;
        for (float v : buffer) {
            if (v > 1) v = 1;
            if (v < -1) v = -1;
            pcm.push_back((int16_t) (v * 32767));
        }
        // Written about every 0.1 s, so the file follows the stream closely.
        if (pcm.size() >= (size_t) (sampleRate * channelCount / 10) || !more || !running) {
            appendPcm(pcm, sampleRate, channelCount);
            pcm.clear();
        }
        if (!more) running = false;
    }
}

Result AudioStreamBuilder::openStream(std::shared_ptr<AudioStream> &stream) {
    if (!callback) return Result::ErrorInternal;
    stream = std::make_shared<AudioStream>(kDeviceRate, channelCount, callback);
    return Result::OK;
}

}  // namespace oboe
