// Stand-in for Oboe's API (not served here) with only what native-lib calls. The audio device is
// not rebuilt: a started stream pulls frames from its data callback in real time, buffer by
// buffer, and appends them to target/speaker.wav as 16-bit PCM, whose header is made right at
// every stop.
#pragma once

#include <atomic>
#include <cstdint>
#include <memory>
#include <thread>

namespace oboe {

enum class Result : int32_t { OK = 0, ErrorInternal = -896 };
enum class Direction : int32_t { Output = 0 };
enum class PerformanceMode : int32_t { LowLatency = 12 };
enum class SharingMode : int32_t { Exclusive = 0, Shared = 1 };
enum class AudioFormat : int32_t { Float = 2 };
enum class DataCallbackResult : int32_t { Continue = 0, Stop = 1 };

namespace ChannelCount {
constexpr int32_t Mono = 1;
}

class AudioStream;

class AudioStreamDataCallback {
public:
    virtual ~AudioStreamDataCallback() = default;
    virtual DataCallbackResult onAudioReady(AudioStream *stream, void *audioData, int32_t numFrames) = 0;
};

class AudioStream {
public:
    AudioStream(int32_t sampleRate, int32_t channelCount, AudioStreamDataCallback *callback);
    ~AudioStream();
    Result requestStart();
    Result stop();
    Result close();
    int32_t getSampleRate() const { return sampleRate; }
    int32_t getChannelCount() const { return channelCount; }

private:
    void run();
    const int32_t sampleRate, channelCount;
    AudioStreamDataCallback *const callback;
    std::atomic<bool> running{false};
    std::thread worker;
};

class AudioStreamBuilder {
public:
    AudioStreamBuilder *setDirection(Direction) { return this; }
    AudioStreamBuilder *setPerformanceMode(PerformanceMode) { return this; }
    AudioStreamBuilder *setSharingMode(SharingMode) { return this; }
    AudioStreamBuilder *setFormat(AudioFormat) { return this; }
    AudioStreamBuilder *setChannelCount(int32_t count) { channelCount = count; return this; }
    AudioStreamBuilder *setDataCallback(AudioStreamDataCallback *cb) { callback = cb; return this; }
    Result openStream(std::shared_ptr<AudioStream> &stream);

private:
    int32_t channelCount = 2;
    AudioStreamDataCallback *callback = nullptr;
};

}  // namespace oboe
