/*
 * Checks that AudioRegister's fileExist and deleteFile both act on the path given to its
 * constructor, using a real file in a temporary folder.
 */
package com.bellarel.voice;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AudioRegisterTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void fileExistAndDeleteFileWorkOnTheRecordingPath() throws Exception {
		File recording = folder.newFile("temp.3gp");
		AudioRegister register = new AudioRegister(recording.getPath());
		assertTrue(register.fileExist());
		assertTrue(register.deleteFile());
		assertFalse(recording.exists());
		assertFalse(register.fileExist());
		// Once the file is gone, a second delete must report false instead of claiming success.
		assertFalse(register.deleteFile());
	}
}
