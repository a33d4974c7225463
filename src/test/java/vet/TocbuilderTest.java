/*
 * Tests Tocbuilder by building throwaway submission folders of empty pdf files inside a JUnit
 * temporary folder and running the builder's counting and table-of-contents methods on them. The
 * produced pdfs are then read back with PdfReader: links gathers every annotation's file target in
 * page order, and text pulls the first page's text. The file counter is a static field shared
 * across calls, so tests reset it before counting.
 */
package vet;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.lowagie.text.Document;
import com.lowagie.text.pdf.PdfArray;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TocbuilderTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	//makes a submission folder holding these (empty) pdfs
	String submission(String... pdfs) throws Exception {
		// A test can call this only once, since a second newFolder with the same name throws
		// because the folder already exists.
		final File root = tmp.newFolder("submission");
		for (final String pdf : pdfs) {
			final File file = new File(root, pdf);
			// Nested names such as p2/2a/2a1.pdf need their parent folders made first, or
			// createNewFile would fail.
			file.getParentFile().mkdirs();
			file.createNewFile();
		}
		// The path has no trailing separator, so callers add "/" themselves.
		return root.getPath();
	}

	//the targets of a toc's links
	static List<String> links(String toc) throws Exception {
		final PdfReader reader = new PdfReader(toc);
		final List<String> targets = new ArrayList<>();
		for (int p = 1; p <= reader.getNumberOfPages(); p++) {
			final PdfArray annots = reader.getPageN(p).getAsArray(PdfName.ANNOTS);
			// Pages without links have no ANNOTS array, and the null check in the loop condition
			// skips them.
			for (int i = 0; annots != null && i < annots.size(); i++) {
				// Reads the F entry of each annotation's action, so the results are the relative
				// file paths written into the toc.
				targets.add(annots.getAsDict(i).getAsDict(PdfName.A).getAsString(PdfName.F).toUnicodeString());
			}
		}
		return targets;
	}

	static String text(String toc) throws Exception {
		// Only page 1 is read; its lines come back joined by newlines.
		return new PdfTextExtractor(new PdfReader(toc)).getTextFromPage(1).trim();
	}

	@Test
	public void countsthepdfsbutnotthoseinaddinfo() throws Exception {
		final String root = submission("cover.pdf", "p1/1a.pdf", "p2/2a/2a1.pdf", "add-info/extra.pdf", "add-info/x/more.pdf");
		// A non-pdf file, which the count should ignore.
		new File(root, "p2/notes.txt").createNewFile();
		Tocbuilder.numberfilesinsubmission = 0;
		Tocbuilder.numberfiles(new File(root));
		// 3 counts cover.pdf, 1a.pdf and 2a1.pdf; both add-info pdfs and notes.txt are left out.
		assertEquals(3, Tocbuilder.numberfilesinsubmission);
		// Counting p2 adds its single pdf to the old total rather than restarting, giving 3 + 1 =
		// 4.
		Tocbuilder.numberfiles(new File(root, "p2"));
		assertEquals(4, Tocbuilder.numberfilesinsubmission);
	}

	@Test
	public void completegtochasafolderheaderandalinkforeachpdf() throws Exception {
		final String root = submission("cover.pdf", "gtoc.pdf", "p1-toc.pdf", "p1/1a.pdf", "p2/2a/2a1.pdf", "p2/2b.pdf", "add-info/extra.pdf");
		//as main's No branch
		final Document document = new Document();
		PdfWriter.getInstance(document, new FileOutputStream(root + "/gtoc.pdf"));
		document.open();
		// The prefix length includes one extra char for the separator, so root/p1/1a.pdf becomes
		// the link p1/1a.pdf.
		Tocbuilder.stepin(new File(root), document, root.length() + 1, 0);
		document.close();

		// gtoc.pdf, p1-toc.pdf and add-info/extra.pdf are not linked.
		assertEquals(asList("cover.pdf", "p1/1a.pdf", "p2/2a/2a1.pdf", "p2/2b.pdf"), links(root + "/gtoc.pdf"));
		assertEquals("cover.pdf\np1\n1a.pdf\np2\n2a\n2a1.pdf\n2b.pdf", text(root + "/gtoc.pdf"));
	}

	@Test
	public void largesubmissiongetsparttocsandagtoclinkingthem() throws Exception {
		final String root = submission("p1/1a.pdf", "p2/2a.pdf", "p3/3a/3a1.pdf", "p3/3e-gmo/gmo.pdf", "p3/3e-annexes/annex.pdf", "m2-x/m2a.pdf", "m3-y/m3a.pdf");
		//the calls of main's Yes branch
		Tocbuilder.trymaketoc(null, root, "p1");
		Tocbuilder.trymaketoc(null, root, "p2");
		Tocbuilder.trymaketocgmo(null, root);
		Tocbuilder.trymaketoc3p(null, root, "p3");
		// Parts p4 to p6 do not exist here; these calls must still pass without error.
		Tocbuilder.trymaketoc(null, root, "p4");
		Tocbuilder.trymaketoc(null, root, "p5");
		Tocbuilder.trymaketoc(null, root, "p6");
		Tocbuilder.trymaketocformodules(null, root, "m2", "m2-x");
		Tocbuilder.trymaketocformodules(null, root, "m3", "m3-y");
		Tocbuilder.trymakelinkedparttoc(null, root);

		assertEquals(asList("1a.pdf"), links(root + "/p1/p1-toc.pdf"));
		assertEquals(asList("2a.pdf"), links(root + "/p2/p2-toc.pdf"));
		assertEquals(asList("gmo.pdf"), links(root + "/p3/3e-gmo/p3e-toc.pdf"));
		// The p3 toc links the gmo subfolder's own toc as well as its pdfs, but nothing from
		// 3e-annexes.
		assertEquals(asList("3a/3a1.pdf", "3e-gmo/gmo.pdf", "3e-gmo/p3e-toc.pdf"), links(root + "/p3/p3-toc.pdf"));
		assertFalse(text(root + "/p3/p3-toc.pdf").contains("annex"));
		assertEquals(asList("m2a.pdf"), links(root + "/m2-x/m2-toc.pdf"));
		assertEquals(asList("m3a.pdf"), links(root + "/m3-y/m3-toc.pdf"));
		assertEquals(asList("p1/p1-toc.pdf", "p2/p2-toc.pdf", "p3/p3-toc.pdf", "m2-x/m2-toc.pdf", "m3-y/m3-toc.pdf"), links(root + "/gtoc.pdf"));
		// Parts are titled "Part n" while modules keep their folder names.
		assertEquals("Part 1\nPart 2\nPart 3\nm2-x\nm3-y", text(root + "/gtoc.pdf"));
	}

	@Test
	public void arootthatendswithaseparatorkeepsthelinkswhole() throws Exception {
		//as the dialog gives a drive root
		final String root = submission("p1/1a.pdf", "p3/3e-gmo/gmo.pdf", "m2-x/m2a.pdf") + File.separator;
		Tocbuilder.trymaketoc(null, root, "p1");
		Tocbuilder.trymaketocgmo(null, root);
		Tocbuilder.trymaketoc3p(null, root, "p3");
		Tocbuilder.trymaketocformodules(null, root, "m2", "m2-x");
		Tocbuilder.trymakelinkedparttoc(null, root);

		// Even with the trailing separator, the links keep their first char rather than losing it
		// to the prefix cut.
		assertEquals(asList("1a.pdf"), links(root + "p1/p1-toc.pdf"));
		assertEquals(asList("gmo.pdf"), links(root + "p3/3e-gmo/p3e-toc.pdf"));
		assertEquals(asList("3e-gmo/gmo.pdf", "3e-gmo/p3e-toc.pdf"), links(root + "p3/p3-toc.pdf"));
		assertEquals(asList("m2a.pdf"), links(root + "m2-x/m2-toc.pdf"));
		assertEquals(asList("p1/p1-toc.pdf", "p3/p3-toc.pdf", "m2-x/m2-toc.pdf"), links(root + "gtoc.pdf"));
	}
}
