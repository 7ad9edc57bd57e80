/*
 * Extracts every .zip file in /sdcard/mapdata/zip/ into /sdcard/ixdaza/imgindex/ and deletes each
 * archive once its extraction returns.
 */
package com.ixdaza.MapInterface;

import java.io.File;

import com.ixdaza.helper.ZipExtractor;

/**
 * Extracts the downloaded zip packages into the image index directory and
 * deletes them afterwards. 
 */
final class ZipExtractRunnable 
	implements Runnable  {
	private mapIndex mapActivity;
	
	ZipExtractRunnable(mapIndex map){
		this.mapActivity = map;
	}

	@Override
	public final void run() {
		 try { 
			 File zipDir = new File("/sdcard/mapdata/zip/");
	         File[] files = zipDir.listFiles();
	         String fileName;
	         // listFiles gives null when the directory is missing or cannot be read.
	         if (files != null) {
	           for (int i = 0; i < files.length; i++) {
	              fileName = files[i].getName();
	              if (fileName.toLowerCase().endsWith(".zip")) {
	                new ZipExtractor();
	                ZipExtractor.extract("/sdcard/mapdata/zip/" + fileName, "/sdcard/ixdaza/imgindex/");
	                System.out.println("解压结束"); 
	                // Deletion follows extraction, so an archive whose extraction throws stays on
	                // disk; the catch also ends the loop, leaving any later archives unprocessed.
	                files[i].delete();
	              }
	           }
	         }else {
	           System.out.println("没有压缩包");
	         }
         } catch (Exception ex) { 
            ex.printStackTrace();
         }
	}
}
