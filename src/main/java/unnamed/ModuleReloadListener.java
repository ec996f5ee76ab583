package unnamed;

/**
 * Asked to reload one workbench module, by its id.
 */
public interface ModuleReloadListener {
    void onReloadModule(String moduleId);
}
