package me.rrs.serverbooster.module;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Registry and lifecycle manager for ServerBooster modules.
 * Handles module registration, enabling, disabling, and bulk operations.
 *
 */
public class ModuleManager {

    /**
     * A LinkedHashMap keeps registration order for every bulk operation and listing.
     */
    private final Map<String, BoosterModule> modules = new LinkedHashMap<>();

    /**
     * Register a module with the manager.
     *
     * @param module the module to register
     */
    public void register(BoosterModule module) {
        // Registering a second module with the same ID replaces the first but keeps the first
        // one's position.
        modules.put(module.getId(), module);
    }

    /**
     * Get a module by ID.
     *
     * @param id the module ID
     * @return the module, or null if not found
     */
    public BoosterModule getModule(String id) {
        return modules.get(id);
    }

    /**
     * Get all registered modules, in registration order.
     *
     * @return unmodifiable collection of modules
     */
    public Collection<BoosterModule> getModules() {
        // A read-only view; later registrations show up in it.
        return Collections.unmodifiableCollection(modules.values());
    }

    /**
     * Get all enabled modules.
     *
     * @return list of currently-enabled modules
     */
    public List<BoosterModule> getEnabledModules() {
        List<BoosterModule> result = new ArrayList<>();
        for (BoosterModule m : modules.values()) {
            if (m.isEnabled()) {
                result.add(m);
            }
        }
        return result;
    }

    /**
     * Get count of enabled modules.
     *
     * @return enabled module count
     */
    public int getEnabledCount() {
        int count = 0;
        for (BoosterModule m : modules.values()) {
            if (m.isEnabled()) count++;
        }
        return count;
    }

    /**
     * Enable all registered modules in registration order.
     * Logs any failures but continues with remaining modules.
     */
    public void enableAll() {
        // A failing module is logged and skipped so the others still start.
        for (BoosterModule module : modules.values()) {
            try {
                module.enable();
            } catch (Exception e) {
                System.err.println("[ServerBooster] Failed to enable module: " +
                        module.getId() + " — " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Disable all modules in registration order.
     */
    public void disableAll() {
        // Errors are swallowed so every module gets a chance to shut down.
        for (BoosterModule module : modules.values()) {
            try {
                module.disable();
            } catch (Exception e) {
                // Silent disable on shutdown
            }
        }
    }

    /**
     * Reload all modules.
     * Calls reload() on each module, allowing them to refresh configuration
     * without full disable/enable cycle.
     */
    public void reloadAll() {
        for (BoosterModule module : modules.values()) {
            try {
                module.reload();
            } catch (Exception e) {
                // Unlike enableAll, no stack trace is printed on a reload failure.
                System.err.println("[ServerBooster] Failed to reload module: " +
                        module.getId() + " — " + e.getMessage());
            }
        }
    }

    /**
     * Check if a module is registered.
     *
     * @param id the module ID
     * @return true if a module with this ID exists
     */
    public boolean hasModule(String id) {
        return modules.containsKey(id);
    }

    /**
     * Get the total number of registered modules.
     *
     * @return module count
     */
    public int size() {
        return modules.size();
    }
}
