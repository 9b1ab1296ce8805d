// Stand-in host: loads a plug-in jar (or classes folder). It asks the host first, except for the plug-in's own
// package, and in Spigot mode it refuses the classes a Spigot server does not have.
package standin;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.List;

public class PluginClassLoader extends URLClassLoader {
    static final List<String> PAPER_ONLY = List.of("io.papermc.", "com.destroystokyo.paper.", "com.mojang.brigadier.");

    private final List<String> hidden;
    private final String ownPackage;

    PluginClassLoader(URL location, ClassLoader host, boolean spigot, String ownPackage) {
        super(new URL[] {location}, host);
        this.hidden = spigot ? PAPER_ONLY : List.of();
        this.ownPackage = ownPackage;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (hidden.stream().anyMatch(name::startsWith)) {
            throw new ClassNotFoundException(name + " (not on a Spigot server)");
        }
        synchronized (getClassLoadingLock(name)) {
            if (name.startsWith(ownPackage)) {
                Class<?> own = findLoadedClass(name);
                if (own == null && findResource(name.replace('.', '/') + ".class") != null) {
                    own = findClass(name);
                }
                if (own != null) {
                    return own;
                }
            }
            return super.loadClass(name, resolve);
        }
    }

    @Override
    public URL getResource(String name) {
        URL own = findResource(name);
        return own != null ? own : super.getResource(name);
    }
}
