package your.leellc.sticker.draw;

/**
 * Turns ratios on a 36-unit grid into a size and centre in pixels.
 */
public class LayoutCalculator {
	public int left, top, centerX, centerY;
	private int baseX, baseY;
	
	public LayoutCalculator() {
		this.left = 0;
		this.top = 0;
		this.centerX = 0;
		this.centerY = 0;
	}
	
	/**
	 * pos and code are two-digit values: tens digit for one axis, units digit for the other, where
	 * 1 means first.
	 */
	public void computeBounds(final int pos, final int code, final int verticalStartRatio, final int horizontalLengthRatio, final int horizontalStartRatio, final int verticalLengthRatio, final int paddingLR, final int paddingUD) {
		final int posHorizontal = pos / 10;
		final int posVertical = pos % 10;
		final int codeHorizontal = code / 10;
		final int codeVertical = code % 10;
		
		//Compute horizontal components
		baseY = verticalStartRatio * DrawConfig.canvasWidth / 36;
		if (codeVertical == 1) {
			// Code 1 on this axis pads both sides by paddingLR; otherwise one side uses paddingLR
			// or paddingUD depending on pos.
			this.left = (horizontalLengthRatio * DrawConfig.canvasWidth / 36) - paddingLR - paddingLR;
			this.centerX = (this.left / 2) + paddingLR;
		} else {
			this.left = (horizontalLengthRatio * DrawConfig.canvasWidth / 36);
			if (posVertical == 1) {
				this.left = this.left - paddingLR - paddingUD;
				this.centerX = (this.left / 2) + paddingLR;
			} else if (codeVertical == posVertical) {
				this.left = this.left - paddingLR;
				this.centerX = baseY + (this.left / 2);
			} else {
				this.left = this.left - paddingUD;
				this.centerX = baseY +  (this.left / 2);
			}
		}
		
		//Compute vertical components
		baseX = horizontalStartRatio * DrawConfig.canvasHeight / 36;
		
		if (codeHorizontal == 1) {
			this.top = (verticalLengthRatio * DrawConfig.canvasHeight) / 36 - paddingLR - paddingLR;
			this.centerY = (this.top / 2) + paddingLR;
		} else {
			this.top = (verticalLengthRatio * DrawConfig.canvasHeight) / 36;
			if (posHorizontal == 1) {
				this.top = this.top - paddingLR - paddingUD;
				this.centerY = (this.top / 2) + paddingLR;
			} else if (codeHorizontal == posHorizontal) {
				this.top = this.top - paddingLR;
				this.centerY = baseX + this.top / 2;
			} else {
				this.top = this.top - paddingUD;
				this.centerY = baseX + (this.top / 2);
			}
		}
	}
}
