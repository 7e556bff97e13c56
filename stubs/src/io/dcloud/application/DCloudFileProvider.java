// Stand-in for the uni-app host's own FileProvider (not served by any registry): the host declares it under the
// authority <package>.dc.fileprovider, through which WeChatShareModule shares files. A plain androidx FileProvider.
package io.dcloud.application;

import androidx.core.content.FileProvider;

public class DCloudFileProvider extends FileProvider {
}
