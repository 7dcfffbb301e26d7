package com.tornevia.products.byteblower.model;

/**
 * A flow sending frames of one size at a fixed rate.
 */
public class FrameBlastingFlow extends FlowTemplate {
	private final int frameSize;
	private final double frameRate;
	private double layer2Speed;

	/**
	 * @param frameSize bytes per frame, as shown in the frame view
	 * @param frameRate frames per second
	 */
	public FrameBlastingFlow(ByteBlowerProject project, int frameSize, double frameRate) {
		super(project);
		this.frameSize = frameSize;
		this.frameRate = frameRate;
		updateStatus();
	}

	/**
	 * Recomputes the Layer 2 speed from the frame size, the frame rate and the project's
	 * throughput type.
	 */
	public void updateStatus() {
		int extra = 0;
		switch (project.getThroughputType()) {
		case FRAME_AND_FCS:
			extra = 4;
			break;
		case FRAME_AND_ALL_OTHER_FIELDS:
			// FCS 4, preamble 7, SFD 1 and pause 12 bytes
			extra = 24;
			break;
		default:
			break;
		}
		layer2Speed = (frameSize + extra) * 8 * frameRate;
	}

	/**
	 * @return the Layer 2 speed in bits per second
	 */
	public double getLayer2Speed() {
		return layer2Speed;
	}
}
