// Stand-in for Minecraft's NbtIo (class_2507): gzip-compressed binary NBT files holding one root compound.
package net.minecraft;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class class_2507 {
	public static void write(class_2487 compound, Path path) throws IOException {
		if (path.getParent() != null) Files.createDirectories(path.getParent());
		Path temp = path.resolveSibling(path.getFileName() + ".tmp");
		try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(Files.newOutputStream(temp))))) {
			out.writeByte(class_2520.field_33260);
			out.writeUTF("");
			compound.write(out);
		}
		Files.move(temp, path, StandardCopyOption.REPLACE_EXISTING);
	}

	public static class_2487 read(Path path) throws IOException {
		if (!Files.exists(path)) return null;
		try (DataInputStream in = new DataInputStream(new BufferedInputStream(new GZIPInputStream(Files.newInputStream(path))))) {
			if (in.readByte() != class_2520.field_33260) throw new IOException("Root tag must be a named compound tag");
			in.readUTF();
			return class_2487.readBody(in);
		}
	}
}
