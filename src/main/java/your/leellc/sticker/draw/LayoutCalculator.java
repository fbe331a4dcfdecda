/*
 * Computes one cell's size and centre on the canvas from 36ths of DrawConfig's canvas size,
 * trimming margins by the cell's place in its layout. Callers run computeBounds, then read the
 * public width, height, centerX and centerY it leaves behind.
 */
package your.leellc.sticker.draw;

public class LayoutCalculator {
	public int width, height, centerX, centerY;
	private int startY, startX;
	
	public LayoutCalculator() {
		this.width = 0;
		this.height = 0;
		this.centerX = 0;
		this.centerY = 0;
	}
	
	/**
	 * Each two-digit pos and code is split into tens and units; the units digits drive width and
	 * centerX, the tens digits drive height and centerY.
	 */
	public void computeBounds(final int pos, final int code, final int verticalStartRatio, final int horizontalLengthRatio, final int horizontalStartRatio, final int verticalLengthRatio, final int outerMargin, final int innerGap) {
		final int posHorizontal = pos / 10;
		final int posVertical = pos % 10;
		final int codeHorizontal = code / 10;
		final int codeVertical = code % 10;
		
		//Compute horizontal components
		startX = verticalStartRatio * DrawConfig.canvasWidth / 36;
		if (codeVertical == 1) {
			// Code 1 on this axis pads both sides by outerMargin; otherwise one side uses
			// outerMargin or innerGap depending on pos.
			this.width = (horizontalLengthRatio * DrawConfig.canvasWidth / 36) - outerMargin - outerMargin;
			this.centerX = (this.width / 2) + outerMargin;
		} else {
			this.width = (horizontalLengthRatio * DrawConfig.canvasWidth / 36);
			// Example: canvasWidth 360, horizontalLengthRatio 18, outerMargin 10 and innerGap 4
			// give 180, then width 180-10-4=166 and centerX 83+10=93; this branch ignores startX.
			if (posVertical == 1) {
				this.width = this.width - outerMargin - innerGap;
				this.centerX = (this.width / 2) + outerMargin;
			} else if (codeVertical == posVertical) {
				this.width = this.width - outerMargin;
				this.centerX = startX + (this.width / 2);
			} else {
				this.width = this.width - innerGap;
				this.centerX = startX +  (this.width / 2);
			}
		}
		
		//Compute vertical components
		startY = horizontalStartRatio * DrawConfig.canvasHeight / 36;
		
		if (codeHorizontal == 1) {
			this.height = (verticalLengthRatio * DrawConfig.canvasHeight) / 36 - outerMargin - outerMargin;
			this.centerY = (this.height / 2) + outerMargin;
		} else {
			this.height = (verticalLengthRatio * DrawConfig.canvasHeight) / 36;
			if (posHorizontal == 1) {
				this.height = this.height - outerMargin - innerGap;
				this.centerY = (this.height / 2) + outerMargin;
			} else if (codeHorizontal == posHorizontal) {
				this.height = this.height - outerMargin;
				this.centerY = startY + this.height / 2;
			} else {
				this.height = this.height - innerGap;
				this.centerY = startY + (this.height / 2);
			}
		}
	}
}
