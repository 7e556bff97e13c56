// Stand-in for the uni-app host's DCloudApplication (not served by any registry): the host's Application, which an
// app's own Application (here MyApplication, named in the manifest) extends.
package io.dcloud.application;

import android.app.Application;

public class DCloudApplication extends Application {
}
