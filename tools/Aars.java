import java.io.*;
import java.nio.file.*;
import java.util.zip.*;

/**
 * Unpacks the AAR dependencies that Maven copied: the classes (classes.jar and libs/*.jar) into a class folder,
 * the resources into one folder per AAR for aapt.
 * Usage: java tools/Aars.java aarDir classesDir resDir [testAarDir testClassesDir]
 */
public class Aars {
    public static void main(String[] args) throws IOException {
        unpack(Paths.get(args[0]), Paths.get(args[1]), Paths.get(args[2]));
        if (args.length > 4) unpack(Paths.get(args[3]), Paths.get(args[4]), null);
    }

    static void unpack(Path aars, Path classes, Path res) throws IOException {
        Files.createDirectories(classes);
        if (res != null) Files.createDirectories(res);
        // The output folders are made first, so they exist even when the AAR folder is missing or
        // holds no AAR; a missing AAR folder is not an error.
        if (!Files.isDirectory(aars)) return;
        try (DirectoryStream<Path> ds = Files.newDirectoryStream(aars, "*.aar")) {
            for (Path aar : ds) {
                // For "foo-1.0.aar", the entry "res/values/values.xml" lands at
                // resDir/foo-1.0/res/values/values.xml, so AARs never overwrite each other's
                // resources.
                String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
                try (ZipFile zip = new ZipFile(aar.toFile())) {
                    for (ZipEntry e : java.util.Collections.list(zip.entries())) {
                        String n = e.getName();
                        if (e.isDirectory()) continue;
                        if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                            // All AARs share one class folder, so a class found in two jars ends
                            // up as whichever copy is unpacked last.
                            unjar(zip.getInputStream(e), classes);
                        } else if (res != null && n.startsWith("res/")) {
                            Path out = res.resolve(name).resolve(n);
                            Files.createDirectories(out.getParent());
                            try (InputStream in = zip.getInputStream(e)) {
                                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                            }
                        }
                    }
                }
            }
        }
    }

    static void unjar(InputStream jar, Path classes) throws IOException {
        ZipInputStream zin = new ZipInputStream(jar);
        for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
            // Files.copy reads the stream only to the end of the current entry, so the loop then
            // moves on to the next one. Entries other than .class files are skipped.
            if (e.isDirectory() || !e.getName().endsWith(".class")) continue;
            Path out = classes.resolve(e.getName());
            Files.createDirectories(out.getParent());
            Files.copy(zin, out, StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
