/*
 * Holds three display preferences: a damage-number level, an effect level and a camera distance.
 * They are read from and written to pretty-printed JSON and clamped into range on both load and
 * save. A missing file yields the defaults, while an empty or malformed file becomes an
 * IOException.
 */
package dev.telsaro;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

public final class PresentationSettings
{
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    public int damageNumbers = 0;
    public int effects = 2;
    public int cameraDistance = 6;

    /**
     * Clamps damageNumbers and effects to 0 to 2 and cameraDistance to 3 to 10, so a stored 15
     * becomes 10.
     */
    public void validate()
    {
        damageNumbers = Math.clamp(damageNumbers, 0, 2);
        effects = Math.clamp(effects, 0, 2);
        cameraDistance = Math.clamp(cameraDistance, 3, 10);
    }

    public static PresentationSettings load(Path file)throws IOException
    {
        if (!Files.exists(file))return new PresentationSettings();
        try
        {
            PresentationSettings result = GSON.fromJson(Files.readString(file), PresentationSettings.class);
            if (result == null)throw new IllegalArgumentException("Empty preferences");
            result.validate();
            return result;
        }
        catch (RuntimeException e)
        {
            // JSON parse failures and empty files are reported as IOException, giving callers one
            // exception type to handle.
            throw new IOException("Cannot read presentation settings", e);
        }
    }

    public void save(Path file)throws IOException
    {
        validate();
        Files.createDirectories(file.getParent());
        // Written to a temp file and then moved into place, with the same non-atomic fallback as
        // the other stores.
        Path temp = file.resolveSibling(file.getFileName() + ".tmp");
        Files.writeString(temp, GSON.toJson(this));
        try { Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE); }
        catch (AtomicMoveNotSupportedException e) { Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING); }
    }
}
