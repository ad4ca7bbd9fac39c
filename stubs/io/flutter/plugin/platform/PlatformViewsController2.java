// Stand-in for Flutter's second platform-views controller: it keeps and disposes its live views
// the same way as the first one.
package io.flutter.plugin.platform;

public class PlatformViewsController2 extends PlatformViewsController {
}
