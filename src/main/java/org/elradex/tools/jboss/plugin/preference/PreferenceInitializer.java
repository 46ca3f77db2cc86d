/*
 * Registers the empty string as the default JBoss home directory. An unset preference therefore
 * reads as "", which Util.getJBossHomeDir rejects, and the actions then show their "not set"
 * dialog.
 */
package org.elradex.tools.jboss.plugin.preference;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;
import org.elradex.tools.jboss.plugin.PluginMain;

public class PreferenceInitializer extends AbstractPreferenceInitializer {

    /*
     * この中にプロパティファイルに相当する処理を記述する
     */
    public void initializeDefaultPreferences() {
        IPreferenceStore store =
            PluginMain.getDefault().getPreferenceStore();
        store.setDefault(PreferenceRootPage.KEY_JBOSS_HOME_DIR, "");

    }

}
