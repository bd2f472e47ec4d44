/*
 * Builds a MIDlet archive from the FW.class selected in the file browser. It adds a generated
 * manifest, the bundled /M resource as M.class, and every resource listed in Main. Option index 1
 * packs into memory first and writes the file once the archive is closed. Option index 0 also
 * writes a descriptor, and failures become an alert with the exception text.
 */
package org.braranor.mobpascal;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.Writer;

import unnamed.DeviceInfo;
import unnamed.FileHandle;
import unnamed.PackEntry;
import unnamed.PackOutputStream;
import unnamed.ResourceStream;
import unnamed.StreamUtils;

final class JarBuildThread extends Thread {

	private final Main main;

	JarBuildThread(Main main) {
		this.main = main;
	}

	public final void run() {
		try {
			// Platform id 1 gets "_jar" instead of ".jar"; the replace('r','d') further down then
			// turns this into "_jad" or ".jad" for the descriptor.
			String extension=DeviceInfo.getPlatformId()==1?"_jar":".jar";
			FileHandle file;
			if ((file = FileHandle.open(Main.getFileBrowser(main)
					.getCurrentDir()
					+ Main.getProgramNameField(main).getString()
					+ extension)).exists()) {
				file.delete();
			}
			file.create();
			OutputStream out;
			ByteArrayOutputStream cache = null;
			PackOutputStream jar;
			if(Main.getOptionsGroup(main).isSelected(1)){
				jar = new PackOutputStream(cache=new ByteArrayOutputStream());
			}
			else{
				jar = new PackOutputStream(file.openOutputStream());
			}
			jar.setLevel(Main.getCompressionGauge(main).getValue());
			jar.putNextEntry(new PackEntry("META-INF/MANIFEST.MF"));
			jar.write(main.buildManifestOf(main).getBytes());
			jar.closeEntry();
			jar.putNextEntry(new PackEntry("M.class"));
			StreamUtils.copy( new ResourceStream("/M"), jar);
			jar.closeEntry();
			FileHandle assembled = Main.getFileBrowser(main).getSelectedFile();
			jar.putNextEntry(new PackEntry("FW.class"));
			StreamUtils.copy(assembled.openInputStream(), jar);
			jar.closeEntry();
			Main.addResources(main, jar);
			jar.close();
			assembled.close();
			// Only the in-memory path writes the file here; the direct path has already streamed
			// into it.
			if(Main.getOptionsGroup(main).isSelected(1) && null!=cache){
				out = file.openOutputStream();
				byte[] bytes = cache.toByteArray();
				cache.close();
				out.write(bytes);
				out.close();				
			}
			// The descriptor is written after the archive is complete, so fileSize() reports the
			// finished size. Its Jar-URL is the program name plus ".jar", even when the file
			// itself ends in "_jar".
			if (Main.getOptionsGroup(main).isSelected(0)) {
				FileHandle descriptor;
				// same name with the descriptor extension (jar -> jad)
				if ((descriptor = FileHandle.open(Main.getFileBrowser(main)
						.getCurrentDir()
						+ Main.getProgramNameField(main).getString()
						+ extension.replace('r','d'))).exists()) {
					descriptor.delete();
				}
				descriptor.create();
				Writer writer;
				(writer = descriptor.openWriter()).write(main.buildDescriptor(main,
						Main.getProgramNameField(main).getString()
								+ ".jar", file.fileSize()));
				writer.close();
				descriptor.close();
			}
			file.close();
		} catch (Throwable e) {
			main.showAlertOf(main,e.toString());
		}
	}
}
