/*
 * Bundle activator that holds the running instance in a static field from start until stop, so
 * other code reaches the plug-in through getDefault.
 */
package org.elradex.tools.jboss.plugin;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * プラグインのアクティベータ
 */
public class PluginMain extends AbstractUIPlugin {

    private static PluginMain plugin;

    public void start(BundleContext context) throws Exception {
        super.start(context);
        plugin = this;
    }

    public void stop(BundleContext context) throws Exception {
        plugin = null;
        super.stop(context);
    }

    /**
     * Returns null before start and after stop.
     */
    public static PluginMain getDefault() {
        return plugin;
    }
}
