package vet;

import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

public class Tocbuilder {
	/**
	 * Running total of PDFs found by numberfiles; it is only incremented and never reset, so a
	 * second call to numberfiles would add to the first count. It feeds only the prompt and
	 * console output in main.
	 */
	static int  numberfilesinsubmission=0;
	//the folder of Arial.ttf and times.ttf
	static final String fontfolder=System.getProperty("fontfolder","c:/windows/fonts");


	/**
	 * Walks dir depth-first and adds one to numberfilesinsubmission for each entry whose name ends
	 * in ".pdf"; the match is case-sensitive. A folder named add-info is not entered at any depth.
	 * If the directory cannot be listed, nothing is counted.
	 */
	public static void numberfiles(final File dir) {
		final String pattern = ".pdf";
		 final File[] listFile = dir.listFiles();
		        if (listFile != null)
		        {
		                for (int i=0; i < listFile.length; i++)
		                {
		                        // The name test comes before the directory test, so a folder whose
		                        // name ends in .pdf is counted and not entered.
		                        if (listFile[i].getName().endsWith(pattern))
		                        {
		                        	
		                        	numberfilesinsubmission++;
		                        }
		                        else
		                        if (listFile[i].isDirectory()&&!listFile[i].getName().equals("add-info"))
		                        {
		   				numberfiles(listFile[i]);            			
		                        }
		                }
		                       
		        }
	}
	
	/**
	 * Creates the SWT display and its top-level shell; every dialog below is parented to this
	 * shell.
	 */
	static Shell startsetup() {
		final Display display = new Display();
		final Shell shell = new Shell(display);
		return shell;
	}
	
	static String getpath(Shell shell) {
		final DirectoryDialog dialog = new DirectoryDialog(shell);
			// The dialog opens at the C: drive root; open() returns the chosen folder's path, or
			// null when the dialog is cancelled, which main checks for.
			dialog.setFilterPath("c:\\");
			return dialog.open();
	}
	
	/**
	 * Returns true only for a Yes answer or for any response other than No (b starts as true); No
	 * selects the single-gtoc branch in main.
	 */
	public static boolean largesubmission(Shell shell,int numberpdfs) {
		
		boolean b=true;
		MessageBox mb = new MessageBox(shell, SWT.YES | SWT.NO );
		mb.setText("vNeeS Toc Builder");
		mb.setMessage("There are "+numberpdfs+" pdfs in the submission. Make the tocs for a large submission (a gtoc which points to the part tocs) ?");
		final int response = mb.open();
    	switch (response) {
    	case SWT.YES:
    		b=true;
   		break;
		case SWT.NO:
			b=false;
    	break;
    	// Any other response, such as closing the box, leaves b at true, so the large-submission
    	// branch runs.
    	default:
	    break;
    	}
		return b;
	}
	
	public static void announceprogram(Shell shell) {
		MessageBox mb = new MessageBox(shell, SWT.OK);
		mb.setText("vNeeS Toc Builder");
		mb.setMessage("This application builds the tocs (gtoc, part toc, ...) for a vNeeS.\n\n"
				+ "It should be used only for submissions which already contain very descriptive "
				+ "filenames. Usage on filenames which are not descriptive requires post-processing of the table"
				+ " of contents by the appliant with a PDF editor !\n\n"
				+ "This experimental application overwrites existing tocs and comes without absolutely any warranty."
				+"\n\ncopyright ACME - version 2.4b date 5th May 2016\n\n"
				+ "Now select the root folder of your submission\n");
		mb.open();
	}
	
	/**
	 * Joins the two parts with "/" and reports whether that path exists; module may itself hold
	 * slashes, as in "p1/p1-toc.pdf".
	 */
	public static boolean testfileexistance(String filename,String module) {
		final String current_file=filename+"/"+module;
		final File file = new File(current_file);
		return file.exists();
	}

	/**
	 * Lists the ten file names that this program writes as tocs. Callers apply the check only to
	 * files at the top level of the folder being listed, so a toc written into that folder is not
	 * linked from itself.
	 */
	public static  boolean checkfilenamefortoc(String name) {
		boolean rt=false;
		//true for the generated toc file names, so they are not listed in a toc
		if (name.equals("gtoc.pdf"))
		{ rt=true;
		}
		
		
		if (name.equals("p1-toc.pdf"))
		{ rt=true;
		}
		if (name.equals("p2-toc.pdf"))
		{ rt=true;
		}
		if (name.equals("p3-toc.pdf"))
		{ rt=true;
		}
		if (name.equals("p3e-toc.pdf"))
		{ rt=true;
		}
		if (name.equals("p4-toc.pdf"))
		{ rt=true;
		}		
		if (name.equals("p5-toc.pdf"))
		{ rt=true;
		}
		if (name.equals("p6-toc.pdf"))
		{ rt=true;
		}
		if (name.equals("m2-toc.pdf"))
		{ rt=true;
		}
		if (name.equals("m3-toc.pdf"))
		{ rt=true;
		}
		return rt;

		
	}
	
	public static int countstring(String s) {
		return s.length();
	}
	
	/**
	 * Drops the first start characters. For example, relativepath(7, "C:\sub\p1\a.pdf") gives
	 * "p1\a.pdf". A start greater than the length throws StringIndexOutOfBoundsException.
	 */
	public static String relativepath(int start,String s) {
		return s.substring(start,s.length());
	}
	
	//length of a folder's path with the separator after it; a drive root already ends with one
	public static int countfolder(String s) {
		// Example: "C:\sub" gives 7, the index just past "C:\sub\", while "C:\" gives 3. This
		// value is used as the start argument of relativepath.
		return s.endsWith(File.separator)?s.length():s.length()+1;
	}
	
	 public static String replacebackslash(String s)
	    {		
		 final String backslash=System.getProperty("file.separator");
		 
		// With the platform separator "\" on Windows, "p1\sec\a.pdf" becomes "p1/sec/a.pdf", the
		// form used in the link target; where the separator is already "/", the string is
		// unchanged.
		return s.replace(backslash,"/");
	    }
	
	//print a header in the TOC for the directory's name
	public static void printdir(Document d,String s,int level) throws DocumentException, IOException {
		      final Paragraph paragraph = new Paragraph("");
		      // Indents 10 points per level, so a folder two levels down starts 20 points in.
		      // setLeading(0, 1) makes the line height equal to the font size.
		      paragraph.setIndentationLeft(10*level);
		      paragraph.setLeading(0, 1);
		      // The Arial font is loaded from fontfolder on every call; a missing or unreadable
		      // file raises IOException, which the callers catch and print before going on.
		      final BaseFont bf = BaseFont.createFont(fontfolder+"/Arial.ttf",
		    		 BaseFont.CP1252, true);
		      final com.lowagie.text.Font font = new com.lowagie.text.Font(bf, 9);
		      font.setColor(new Color(0, 15, 0));
		      final Chunk ch = new Chunk(s,font);
		      paragraph.add(ch);
		      d.add(paragraph); 
	}
	//print a link in TOC
	public static void printlink(Document d,String s,String ref,int level) throws DocumentException {
	      final Paragraph paragraph = new Paragraph("");
	      // Indents by level-1 because stepin passes level+1. At level 1, for example, a file is
	      // indented 10 points, the same as a folder header at that level.
	      paragraph.setIndentationLeft(10*(level-1));
	      paragraph.setLeading(0, 1);
	      BaseFont bf=null;
		// If times.ttf cannot be loaded, the stack trace is printed and bf stays null, but the
		// method still goes on to build the font.
		try {
			bf = BaseFont.createFont(fontfolder+"/times.ttf", BaseFont.CP1252, true);
		} catch (final IOException e) {
			e.printStackTrace();
		}
	      final com.lowagie.text.Font font = new com.lowagie.text.Font(bf, 9);
	      font.setColor(new Color(0, 0, 255));
	      ref=replacebackslash(ref);
	      // setRemoteGoto makes the text a link that opens the PDF at ref, resolved relative to
	      // the toc file, at page 1.
	      final Chunk ch = new Chunk(s,font).setRemoteGoto(ref, 1);
	      paragraph.add(ch);
	      d.add(paragraph);
	}
	
	/**
	 * Works like printlink but takes the link text as a separate part label; trymakelinkedparttoc
	 * calls it with level 0, so the indentation is 10*(0-1).
	 */
	public static void printgtoclink(Document d,String part,String ref,int level) throws DocumentException {
		
		final Paragraph paragraph = new Paragraph("");
	   
	    paragraph.setIndentationLeft(10*(level-1));
	    paragraph.setLeading(0, 1);
	       BaseFont bf = null;
			try {
				bf = BaseFont.createFont(fontfolder+"/times.ttf", BaseFont.CP1252, true);
			} catch (final IOException e) {
				e.printStackTrace();
			}
		      final com.lowagie.text.Font font = new com.lowagie.text.Font(bf, 9);
		      font.setColor(new Color(0, 0, 255));
		      final Chunk ch = new Chunk(part,font).setRemoteGoto(replacebackslash(ref),1);
	
	    paragraph.add(ch);
	    d.add(paragraph);

		
	}
	
	/**
	 * Writes filename/gtoc.pdf for the large-submission branch. It first links each existing p1 to
	 * p6 part toc in number order, then, for each folder in sorted order whose name starts with m2
	 * or m3, links the module toc inside it. The part tocs must already be written, since their
	 * existence decides which Part links appear.
	 */
	public static void trymakelinkedparttoc(Shell shell,String filename) throws DocumentException, FileNotFoundException {
		// we create a document 
	    final Document document = new Document();
	    // we create a writer that listens to the document
	    // and directs a PDF-stream to a file
	    PdfWriter.getInstance(document, new FileOutputStream(filename+"/gtoc.pdf"));
	    
	    // we add meta data
	    document.open();
	    document.addTitle("gtoc.pdf");
	    document.addKeywords("vNeeS toc");
	    document.addCreator("vNeeS toc generator v2.4");
	    String modulepart="";
	    //the parts in the root directory
	    for (int p=1;p<=6;p++) {
			 // Only parts whose toc file is already on disk get a link, so a missing p4 folder or
			 // a failed p4 toc simply leaves Part 4 out.
			 if (testfileexistance(filename,"p"+p+"/p"+p+"-toc.pdf")) {
				 final String current_filename=filename+"/"+"p"+p+"/p"+p+"-toc.pdf";
				 modulepart="Part "+p;
				 final File file = new File(current_filename);
				 // Example: filename "C:\sub" gives 7, and File turns "C:\sub/p1/p1-toc.pdf" into
				 // "C:\sub\p1\p1-toc.pdf" on Windows, so the link target is "p1\p1-toc.pdf",
				 // written as "p1/p1-toc.pdf".
				 printgtoclink(document,modulepart,relativepath(countfolder(filename),file.getPath()),0);
			 }
		 } 
	    	 
    final File dir = new File(filename);
    final File[] listFile = dir.listFiles();
    if (listFile != null)
    {
            // Sorting makes the module links appear in path order, as File.compareTo defines it.
            Arrays.sort(listFile);
            for (int i=0; i < listFile.length; i++)
            {
                    if (listFile[i].isDirectory())
                    {
                            //we recognize the letter m and create a link to f.e. m2\m2-toc.pdf
                            
                            if ((listFile[i].getName()).startsWith("m2")) {
                            	// Unlike the part links, the module link is added without checking
                            	// that the toc file exists; main writes one for each such folder
                            	// beforehand.
                            	final String   current_filename=filename+"/"+listFile[i].getName()+"/"+"m2-toc.pdf";
   							 	final File file = new File(current_filename);
   							 	modulepart=listFile[i].getName();
   							 	printgtoclink(document,modulepart,relativepath(countfolder(filename),file.getPath()),0);

                            }
                            if ((listFile[i].getName()).startsWith("m3")) {
                            	final String   current_filename=filename+"/"+listFile[i].getName()+"/"+"m3-toc.pdf";
   							 	final File file = new File(current_filename);
   							 	modulepart=listFile[i].getName();
   							 	printgtoclink(document,modulepart,relativepath(countfolder(filename),file.getPath()),0);
                            }
                    } 
            }
    }



	   document.close();	
	}

	/**
	 * Writes filename/module/module-toc.pdf listing everything under that folder; if the folder
	 * does not exist, nothing is written. The writer creates the toc file before stepin lists the
	 * folder, so the file is present in the listing and is excluded by checkfilenamefortoc at
	 * level 0.
	 */
	public static void trymaketoc(Shell shell,String filename,String module) throws DocumentException, FileNotFoundException {
		final String current_file=filename+"/"+ module;
		final File file = new File(current_file);
		final boolean exists = file.exists();
		 if ( exists){
		    // we create a document 
		    final Document document = new Document();
		    // we create a writer that listens to the document
		    // and directs a PDF-stream to a file
		    PdfWriter.getInstance(document, new FileOutputStream(filename+"/"+ module+"/"+module+"-toc.pdf"));
		    
		    // we add meta data
		    document.open();
		    document.addTitle(module+"-toc.pdf");
		    document.addKeywords("vNeeS toc");
		    document.addCreator("vNeeS toc generator v2.4");
		    // Prefix length path+1 makes the links relative to the module folder where the toc
		    // lives. For example, with "C:\sub\p1" (length 9), "C:\sub\p1\sec\a.pdf" becomes
		    // "sec/a.pdf".
		    stepin(new File(current_file),document,file.getPath().length()+1,0);
		    document.close();
		  } 
	}


	//makes tocs for m2 and m3; only works if the structure is E:\submissionroot\m*\*.pdf
	public static void trymaketocformodules(Shell shell,String filename,String shortnamemodule,String longnamemodule) throws DocumentException, FileNotFoundException {
		// longnamemodule is the actual folder name, such as one starting with m2, while
		// shortnamemodule (m2 or m3) names the toc file, so the file name always matches the one
		// trymakelinkedparttoc links to.
		final String   current_file=filename+"/"+longnamemodule;
		final File file = new File(current_file);
		final boolean exists = file.exists();
		 if ( exists){
		    // we create a document 
		    final Document document = new Document();
		    // we create a writer that listens to the document
		    // and directs a PDF-stream to a file
		    PdfWriter.getInstance(document, new FileOutputStream(filename+"/"+ longnamemodule+"/"+shortnamemodule+"-toc.pdf"));
		    // we add meta data
		    document.open();
		    document.addTitle(shortnamemodule+"-toc.pdf");
		    document.addKeywords("vNeeS toc");
		    document.addCreator("vNeeS toc generator v2.4");
		    // Links are relative to the module folder, for the same reason as in trymaketoc.
		    stepin(new File(current_file),document,file.getPath().length()+1,0);
		    document.close();
		  } 
	}
	
	//toc for p3, skipping the 3e-annexes folder
	public static void trymaketoc3p(Shell shell,String filename,String module) throws DocumentException, FileNotFoundException {
		// Same flow as trymaketoc, but it walks with stepin3p, so the 3e-annexes folders stay out
		// of this toc.
		final String current_file=filename+"/"+ module;
		final File file = new File(current_file);
		final boolean exists = file.exists();
		 if ( exists){
		    // we create a document 
		    final Document document = new Document();
		    // we create a writer that listens to the document
		    // and directs a PDF-stream to a file
		    PdfWriter.getInstance(document, new FileOutputStream(filename+"/"+ module+"/"+module+"-toc.pdf"));
		    
		    // we add meta data
		    document.open();
		    document.addTitle(module+"-toc.pdf");
		    document.addKeywords("vNeeS toc");
		    document.addCreator("vNeeS toc generator v2.4");
		    // stepin3p passes the 3e-annexes exclusion down through every recursion level.
		    stepin3p(new File(current_file),document,file.getPath().length()+1,0);
		    document.close();
		  } 
	}
	

	/**
	 * Writes p3e-toc.pdf inside p3/3e-gmo, covering only that folder; main calls it before the p3
	 * toc is built.
	 */
	public static void trymaketocgmo(Shell shell,String filename) throws DocumentException, FileNotFoundException {
		final String current_file=filename+"/"+"p3"+"/"+"3e-gmo";
		final File file = new File(current_file);
		final boolean exists = file.exists();
		if ( exists){
		    // we create a document
		    final Document document = new Document();
		   
		    // we create a writer that listens to the document
	        PdfWriter.getInstance(document, new FileOutputStream(filename+"/p3/3e-gmo"+"/p3e-toc.pdf"));
		 
		    // we add meta data
		    document.open();
		    document.addTitle("3pe-toc.pdf");
		    document.addKeywords("vNeeS toc");
		    document.addCreator("vNeeS toc generator v2.4");
		    // Links are relative to 3e-gmo, and p3e-toc.pdf, being at level 0 of that folder, is
		    // not listed.
		    stepin(file,document,file.getPath().length()+1,0);
		    document.close();
		} 
	}
	
	/**
	 * Same steps as trymaketoc: if filename/module exists, it writes module-toc.pdf inside that
	 * folder and links from there.
	 */
	public static void trymakegtoc(Shell shell,String filename,String module) throws DocumentException, FileNotFoundException {
		final String current_file=filename+"/"+ module;
		final File file = new File(current_file);
		final boolean exists = file.exists();
		 if ( exists){
		    // we create a document
		    final Document document = new Document();
		    
		    // we create a writer that listens to the document
		    PdfWriter.getInstance(document, new FileOutputStream(filename+"/"+module+"/"+module+"-toc.pdf"));
		    
		    
		    // we add meta data
            document.open();
		    document.addTitle(module+"-toc.pdf");
		    document.addKeywords("vNeeS toc");
		    document.addCreator("vNeeS toc generator v2.4");
		    
		    stepin(new File(current_file),document,file.getPath().length()+1,0);
		    document.close();
		  } 
	}

							
	
	

	

	/**
	 * The order matters: the announcement comes first, then the folder choice, the count, and the
	 * large/small question. In the large branch, the part and module tocs are written before the
	 * linked gtoc so its existence checks can find them.
	 */
	public static void main(String[] args) throws DocumentException, FileNotFoundException {
		final Shell shell=startsetup();
		shell.open();
		announceprogram(shell);
		final String filename=getpath(shell);
		if(filename==null) return; //the dialog was cancelled
		
		// The count is shown in the question so the user can judge the size; it does not change
		// what is generated.
		numberfiles(new File(filename));
		//ask if large or medium file
		if(largesubmission(shell,numberfilesinsubmission)) {
		//if large generate also special tocs
	
		 trymaketoc(shell,filename,"p1");
		 trymaketoc(shell,filename,"p2");
		 // The gmo toc goes only into p3/3e-gmo; there is no separate gmo part.
		 trymaketocgmo(shell,filename); //no gmo modul, only gmo section in p3.
		 // p3 uses its own walk so that 3e-annexes folders are skipped.
		 trymaketoc3p(shell,filename,"p3"); //special proc for p3
		 trymaketoc(shell,filename,"p4");
		 trymaketoc(shell,filename,"p5");
		 trymaketoc(shell,filename,"p6");
		 final File dir = new File(filename);
		    final File[] listFile = dir.listFiles();
		    if (listFile != null)
		    {
		            // Folder names such as m2a and m2b each start with m2, so each gets its own
		            // m2-toc.pdf inside its folder.
		            Arrays.sort(listFile);
		            for (int i=0; i < listFile.length; i++)
		            {
		                    if (listFile[i].isDirectory())
		                    {
		                            //folders starting with m2 or m3 get their own module toc
		                            
		                            if ((listFile[i].getName()).startsWith("m2")) {
		   							 	trymaketocformodules(shell,filename,"m2",listFile[i].getName());

		                            }
		                            if ((listFile[i].getName()).startsWith("m3")) {
		   							 	trymaketocformodules(shell,filename,"m3",listFile[i].getName());
		                            }
		                    } 
		            }
		    }
		
		 

		  //make a gtoc file linking to the partof pdf's which link to the other files
		 trymakelinkedparttoc(shell,filename);	
   
		}
		else
		{
		// else produce a complete tocs.
		System.out.println("number files "+numberfilesinsubmission);
		// we create a document 
	    final Document document = new Document();


	    // Single-toc branch: one gtoc.pdf in the root covers the whole tree, and an existing
	    // gtoc.pdf is overwritten.
	    PdfWriter.getInstance(document, new FileOutputStream(filename+"/gtoc.pdf"));
	 
	    
	    // we add meta data
	    document.open();
	    document.addTitle("gtoc.pdf");
	    document.addKeywords("vNeeS toc");
	    document.addCreator("vNeeS toc generator v2.4");
	    // countfolder strips the root prefix, so every link is relative to the root where gtoc.pdf
	    // lives.
	    stepin(new File(filename),document,countfolder(filename),0);
	    document.close();
		
		}
	}	
	
	
	
		/**
		 * Lists dir in sorted order. Each subfolder other than add-info gets a header at the
		 * current level and is walked one level deeper; each .pdf file gets a link, with its path
		 * cut after the first l characters. A folder that cannot be listed adds nothing.
		 */
		public static void stepin(final File dir,Document d,int l,int level) throws DocumentException {
			final String pattern = ".pdf";
			final File[] listFile = dir.listFiles();
		        if (listFile != null)
		        {
		                // Sorting keeps the toc order stable; folders and files are interleaved in
		                // path order rather than grouped.
		                Arrays.sort(listFile);
		                for (int i=0; i < listFile.length; i++)
		                {
		                        if (listFile[i].isDirectory())
		                        {
		                            // add-info folders are skipped at any depth, matching
		                            // numberfiles, so neither their header nor their PDFs appear.
		                            if(!listFile[i].getName().equals("add-info")){
		                            	try {
				printdir(d,listFile[i].getName(),level);
			} catch (final IOException e) {
				e.printStackTrace();
			}
		                        // level is raised only for the recursive call and lowered
		                        // afterwards, so later siblings keep the parent's indentation.
		                        level++;
		   				stepin(listFile[i],d,l,level);
		   				level--;
		                        }
		                        }
		                        else
		                        if (listFile[i].getName().endsWith(pattern))
		                        {
		                        	
		                        	// Generated toc names are skipped only at level 0, so a toc
		                        	// sitting in a subfolder, such as p1/p1-toc.pdf during the
		                        	// single-gtoc run, is still listed.
		                        	if (!((level==0)&&checkfilenamefortoc(listFile[i].getName())))
		                        	  {
										try {
											// A failing link, for example one too short for the
											// prefix length l, prints an error and the walk goes
											// on with the next entry.
											printlink(d,listFile[i].getName(),relativepath(l,listFile[i].getPath()),level+1);
										} catch (final Exception e) {
											 System.err.println("Error: " + e.getMessage());
										}		                        		  
		                        	  }
		                        }
		                }
		                
		        }
		       
		}
		
	
		/**
		 * Same walk as stepin, except that the folder skipped by name is 3e-annexes instead of
		 * add-info; an add-info folder under p3 is therefore listed.
		 */
		public static void stepin3p(final File dir,Document d,int l,int level) throws DocumentException {
			final String pattern = ".pdf";
			final File[] listFile = dir.listFiles();
		        if (listFile != null)
		        {
		                Arrays.sort(listFile);
		                for (int i=0; i < listFile.length; i++)
		                {
		                        if (listFile[i].isDirectory())
		                        {
		                            	// The 3e-annexes exclusion applies at every depth, not
		                            	// only directly under p3.
		                            	if(!listFile[i].getName().equals("3e-annexes")){
		                            	try {
				printdir(d,listFile[i].getName(),level);
			} catch (final IOException e) {
				e.printStackTrace();
			}
		   				level++;
		   				stepin3p(listFile[i],d,l,level);
		   				level--;
		                        }
		                        }
		                        else
		                        if (listFile[i].getName().endsWith(pattern))
		                        {
		                        	if (!((level==0)&&checkfilenamefortoc(listFile[i].getName())))
		                        	  {
										try {
											printlink(d,listFile[i].getName(),relativepath(l,listFile[i].getPath()),level+1);
										} catch (final Exception e) {
											 System.err.println("Error: " + e.getMessage());
										}		                        		  
		                        	  }
		                        }
		                }
		                
		        }
		       
		}
	
}
