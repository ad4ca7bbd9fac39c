// Stand-in for an audio track configuration passed with renderer events.
package app.config;

public class AudioConfig {
}
