package org.elradex.tools.jboss.plugin.preference;

import org.eclipse.jface.preference.DirectoryFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.elradex.tools.jboss.plugin.PluginMain;

public class PreferenceRootPage
    extends FieldEditorPreferencePage
    implements IWorkbenchPreferencePage {

    /**
     * This string is the key under which the path is saved. Changing it makes previously saved
     * JBoss home values unreachable.
     */
    public static final String KEY_JBOSS_HOME_DIR = "PreferenceRootPage.ClassTypeString";

    public PreferenceRootPage() {
        super(GRID); //水平垂直方向にＦＩＥＬＤを配置する
        // Set the preference store for the preference page.
        setPreferenceStore(PluginMain.getDefault().getPreferenceStore());
        setDescription("JBossの環境設定");
    }

    /**
     * Initializes this preference page for the given workbench.
     * <p>
     * This method is called automatically as the preference page is being created
     * and initialized. Clients must not call this method.
     * </p>
     *
     * @param workbench the workbench
     */
    public void init(IWorkbench workbench) {
    }

    /**
     * Creates the field editors. Field editors are abstractions of
     * the common GUI blocks needed to manipulate various types
     * of preferences. Each field editor knows how to save and
     * restore itself.
     */
    protected void createFieldEditors() {
        //ＪＢＯＳＳのホームディレクトリ
        DirectoryFieldEditor jbossHomeDir = new DirectoryFieldEditor(
            KEY_JBOSS_HOME_DIR, "JBoss Home:", getFieldEditorParent());
        // Stores the chosen directory under KEY_JBOSS_HOME_DIR in the plugin store, where
        // Util.getValue reads it back.
        addField(jbossHomeDir);
    }

}
