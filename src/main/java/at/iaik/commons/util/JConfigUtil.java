package at.iaik.commons.util;

import at.iaik.commons.CommonsIAIKRuntimeException;
import at.iaik.commons.jconfig.JConfigInputStreamHandler;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Vector;

import lombok.extern.slf4j.Slf4j;

import org.jconfig.Category;
import org.jconfig.Configuration;
import org.jconfig.ConfigurationManagerException;
import org.jconfig.NestedCategory;
import org.jconfig.parser.NestedConfigParser;

@Slf4j
public final class JConfigUtil {
    private JConfigUtil() {
    }

    /**
     * Loads the JConfig for an {@link InputStream}.
     *
     * @param inputStream the stream to load from
     * @return the loaded configuration.
     */
    public static Configuration loadJConfig(InputStream inputStream, String configName) throws ConfigurationManagerException {
        Configuration cfg = null;
        JConfigInputStreamHandler inputStreamHandler = new JConfigInputStreamHandler(inputStream);
        log.debug("Loading JConfig \"" + configName + "\".");
        cfg = inputStreamHandler.load(configName, new NestedConfigParser());
        // A configuration the handler created rather than loaded is still returned; only a warning
        // is logged.
        if (cfg.isNew()) {
            log.warn("configuration \"" + configName + "\" was created instead of loaded");
        }
        return cfg;
    }

    /**
     * load the JConfig from a given file
     *
     * @param file the File to load from
     * @return the loaded configuration.
     */
    public static Configuration loadJConfig(File file) throws FileNotFoundException, ConfigurationManagerException {
        final InputStream inputStream = new BufferedInputStream(new FileInputStream(file));
        // The absolute path serves as the configuration name.
        return loadJConfig(inputStream, file.getAbsolutePath());
    }

    public static Configuration loadJConfig(byte[] data, String configName) throws ConfigurationManagerException {
        InputStream inputStream = new ByteArrayInputStream(data);
        return loadJConfig(inputStream, configName);
    }

    /**
     * Create a config from a classpath resource using the system classloader.
     *
     * @param nameOfResource the name of the config resource.
     * @return the loaded configuration.
     */
    public static Configuration loadJConfig(String nameOfResource) throws ConfigurationManagerException {
        return loadJConfig(nameOfResource, null);
    }

    public static synchronized Category[] getNestedCategories(Category cat) {
        // A null category also fails the instanceof test, so it gets the same runtime exception.
        if (!(cat instanceof NestedCategory nCat)) {
            throw new CommonsIAIKRuntimeException("JConfig category is not instance of " + NestedCategory.class.getName() + ".");
        }

        // Children keep the iterator's order; a category without children yields an empty array.
        Vector<Category> resultVector = new Vector<Category>();
        Iterator it = nCat.getChildCategories().iterator();
        while(it.hasNext()) {
            resultVector.add((Category)it.next());
        }
        return resultVector.toArray(new Category[resultVector.size()]);
    }

    /**
     * Create a config from a classpath resource.
     *
     * @param nameOfResource the name of the config resource.
     * @param classLoader the classloader to use; if null, the system classloader is used.
     * @return the loaded configuration.
     */
    public static Configuration loadJConfig(String nameOfResource, ClassLoader classLoader) throws ConfigurationManagerException {
        // A null classloader falls back to the system classloader.
        if (classLoader == null) {
            classLoader = ClassLoader.getSystemClassLoader();
        }

        // backslashes are replaced by slashes
        nameOfResource = nameOfResource.replace("\\", "/");

        // A missing resource gives null here, and that null is passed on to the stream loader
        // unchanged.
        InputStream inputStream = classLoader.getResourceAsStream(nameOfResource);
        return loadJConfig(inputStream, nameOfResource);
    }
}
