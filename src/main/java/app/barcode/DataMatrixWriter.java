/*
 * Renders a string as a Data Matrix barcode bitmap. encode checks its arguments and reads optional
 * shape and size hints. It then turns the text into codewords, picks a symbol that fits them,
 * appends error correction codewords and lays everything into a grid of data modules. buildMatrix
 * frames each data region with solid and alternating edge lines, and toScaledBitMatrix enlarges
 * the result by a whole-number factor and centers it in the requested size.
 */
package app.barcode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Dimension;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;

import java.util.Map;

import com.google.zxing.qrcode.encoder.ByteMatrix;

import com.google.zxing.common.BitMatrix;

import com.google.zxing.datamatrix.encoder.DefaultPlacement;
import com.google.zxing.datamatrix.encoder.ErrorCorrection;
import com.google.zxing.datamatrix.encoder.HighLevelEncoder;
import com.google.zxing.datamatrix.encoder.SymbolInfo;
import com.google.zxing.datamatrix.encoder.SymbolShapeHint;

public final class DataMatrixWriter implements Writer {
  /**
   * Scales by the largest integer factor that fits both dimensions and centers the result; for a
   * 12x12 grid in 100x50, scale is min(8, 4) = 4, padding is 26 left and 1 top, and the output is
   * 100x50.
   */
  private static BitMatrix toScaledBitMatrix(ByteMatrix input, int width, int height) {
    int inputWidth = input.getWidth();
    int inputHeight = input.getHeight();
    int finalMatrixWidth = Math.max(width, inputWidth);
    int finalMatrixHeight = Math.max(height, inputHeight);
    int scale = Math.min(finalMatrixWidth / inputWidth, finalMatrixHeight / inputHeight);
    int paddingX = (finalMatrixWidth - inputWidth * scale) / 2;
    int paddingY = (finalMatrixHeight - inputHeight * scale) / 2;

    BitMatrix output;

    // If either requested dimension is below the grid's, the max above makes that ratio 1, so
    // scale is 1 and the output is exactly the grid, unpadded; a 0x0 request lands here.
    if (height >= inputHeight && width >= inputWidth) {
      output = new BitMatrix(width, height); // Create output with padding
    } else {
      // Otherwise, create the output and initialise the padding to 0,0
      output = new BitMatrix(inputWidth, inputHeight);
      paddingX = 0;
      paddingY = 0;
    }

    output.clear();

    for (int inputY = 0, outputY = paddingY; inputY < inputHeight; inputY++, outputY += scale) {

      // Copy each row of the input to the output, taking into
      // account the padding and scaling offsets.
      for (int inputX = 0, outputX = paddingX; inputX < inputWidth; inputX++, outputX += scale) {
        // Only set pixels if we have a bit set
        if (input.get(inputX, inputY) == 1) {
          // Each set module becomes a scale-by-scale square, since output coordinates advance by
          // scale per input step.
          output.setRegion(outputX, outputY, scale, scale);
        }
      }
    }

    return output;
  }

  /**
   * matrixY is the output row and runs ahead of the data row y because edge rows are inserted;
   * with one 10x10 region in a 12x12 symbol, data rows 0 to 9 land on output rows 1 to 10, between
   * edge rows 0 and 11.
   */
  private static BitMatrix buildMatrix(DefaultPlacement placement, SymbolInfo symbolInfo, int width, int height) {
    int matrixY = 0;
    int matrixWidth = symbolInfo.getSymbolDataWidth();
    int matrixHeight = symbolInfo.getSymbolDataHeight();

    ByteMatrix matrix = new ByteMatrix(symbolInfo.getSymbolWidth(), symbolInfo.getSymbolHeight());

    // Surround each data region with its alignment patterns
    for (int y = 0; y < matrixHeight; ++y) {
      // On a region's first data row, first write a full-width row alternating set and clear,
      // starting set.
      if (y % symbolInfo.matrixHeight == 0) {
        int x = 0;
        for (int xx = 0; xx < symbolInfo.getSymbolWidth(); ++xx) {
          matrix.set(x, matrixY, xx % 2 == 0);
          x++;
        }
        matrixY++;
      }

      int x = 0;
      for (int xx = 0; xx < matrixWidth; ++xx) {
        // Each region column opens with a solid module and closes, after its last data column,
        // with one set on even data rows only.
        if (xx % symbolInfo.matrixWidth == 0) {
          matrix.set(x, matrixY, true);
          x++;
        }
        matrix.set(x, matrixY, placement.getBit(xx, y));
        x++;
        if (xx % symbolInfo.matrixWidth == symbolInfo.matrixWidth - 1) {
          matrix.set(x, matrixY, y % 2 == 0);
          x++;
        }
      }
      matrixY++;

      // After a region's last data row, write a full-width solid row.
      if (y % symbolInfo.matrixHeight == symbolInfo.matrixHeight - 1) {
        int col = 0;
        for (int colIndex = 0; colIndex < symbolInfo.getSymbolWidth(); ++colIndex) {
          matrix.set(col, matrixY, true);
          col++;
        }
        matrixY++;
      }
    }

    return toScaledBitMatrix(matrix, width, height);
  }

  @Override
  public BitMatrix encode(String contents, BarcodeFormat format, int width, int height) {
    return encode(contents, format, width, height, null);
  }

  @Override
  public BitMatrix encode(
      String contents,
      BarcodeFormat format,
      int width,
      int height,
      Map<EncodeHintType, ?> hints) {

    // A null contents throws NullPointerException here.
    if (contents.isEmpty()) {
      throw new IllegalArgumentException("Found empty contents");
    }

    if (format != BarcodeFormat.DATA_MATRIX) {
      throw new IllegalArgumentException("Can only encode DATA_MATRIX, but got " + format);
    }

    if (width < 0 || height < 0) {
      throw new IllegalArgumentException(
          "Requested dimensions can't be negative: " + width + 'x' + height);
    }

    // Try to get force shape & min / max size
    SymbolShapeHint shape = SymbolShapeHint.FORCE_NONE;
    Dimension minSize = null;
    Dimension maxSize = null;
    if (hints != null) {
      // Values are cast directly, so one of the wrong type throws ClassCastException; absent keys
      // keep no forced shape and no size bounds.
      SymbolShapeHint requestedShape = (SymbolShapeHint) hints.get(EncodeHintType.DATA_MATRIX_SHAPE);
      if (requestedShape != null) {
        shape = requestedShape;
      }
      Dimension requestedMinSize = (Dimension) hints.get(EncodeHintType.MIN_SIZE);
      if (requestedMinSize != null) {
        minSize = requestedMinSize;
      }
      Dimension requestedMaxSize = (Dimension) hints.get(EncodeHintType.MAX_SIZE);
      if (requestedMaxSize != null) {
        maxSize = requestedMaxSize;
      }
    }

    String msg = HighLevelEncoder.encodeHighLevel(contents, shape, minSize, maxSize);
    // The symbol is chosen from the codeword count, so it must get the same shape and bounds as
    // the encoding call.
    SymbolInfo symbolInfo = SymbolInfo.lookup(msg.length(), shape, minSize, maxSize, true);

    msg = ErrorCorrection.encodeECC200(msg, symbolInfo);
    DefaultPlacement placement =
        new DefaultPlacement(msg, symbolInfo.getSymbolDataWidth(), symbolInfo.getSymbolDataHeight());
    // Placement must run before buildMatrix reads bits from it.
    placement.place();
    return buildMatrix(placement, symbolInfo, width, height);
  }
}
