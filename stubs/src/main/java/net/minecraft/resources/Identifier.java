// Stand-in for Minecraft's Identifier (not the real code).
package net.minecraft.resources;

public record Identifier(String namespace, String path) {
    /**
     * Namespaces and paths are not validated, unlike Minecraft, which rejects invalid characters.
     */
    public static Identifier parse(String s) {
        int i = s.indexOf(':');
        return i < 0 ? new Identifier("minecraft", s) : new Identifier(s.substring(0, i), s.substring(i + 1));
    }

    public static Identifier fromNamespaceAndPath(String namespace, String path) {
        return new Identifier(namespace, path);
    }

    public static Identifier withDefaultNamespace(String path) {
        return new Identifier("minecraft", path);
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
