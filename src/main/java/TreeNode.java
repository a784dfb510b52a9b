// 带动画布局的树形结点
public final
class TreeNode
	extends Engine
{
	private Context context;
	
	/**
	 * Preorder number: build takes it from context.nodeCounter before making children, and the
	 * root gets -1 and stays out of context.nodes, so ["A","B",["C","D"]] numbers B 0, C 1, D 2.
	 * It indexes context.sprites.
	 */
	int index;
	TreeNode parent;
	/**
	 * Root is 0 and each child one deeper; isVertical compares its parity with context.turn.
	 */
	private int depth;
	
	String text;
	TreeNode[] children;
	/**
	 * Position of the selected child; draw also reads a parent's childIndex as the position of the
	 * node being drawn among its siblings.
	 */
	int childIndex;
	/**
	 * When false, drawNode halves the node's alpha, with a floor of 8.
	 */
	boolean expanded = true;

	public TreeNode(Context context, Object[] content)
	{
		this.context = context;
		this.context.nodeCounter = -1;
		this.context.maxDepth = -1;
		
		build(null, content);
		
		// maxDepth ends one above the deepest level reached: a root with leaf children ends at 2,
		// a lone root at 0.
		this.context.maxDepth++;
	}
	
	private
	TreeNode(Context context, TreeNode parent, Object content)
	{
		this.context = context
;
		
		build(parent, content);
	}

	private
	void build(TreeNode parent, Object content)
	{
		// 分配树形结点序号
		index = this.context.nodeCounter++;
		if (index >= 0)
		{
			this.context.nodes.addElement(this);
		}
		
		// 记录结点层次
		this.parent = parent;
		if (this.parent != null)
		{
			depth = this.parent.depth + 1;
			this.context.maxDepth = depth > this.context.maxDepth ? depth : this.context.maxDepth;
		} else {
			depth = 0;
		}
		
		// A String is a leaf; an Object[] holds the label first and one child description per
		// later element, so a one-element array gives an empty children array.
		if (content instanceof String)
		{
			text = (String)content;
			children = null;
		} else if (content instanceof Object[]) {
			Object[] contentArray = (Object[])content;
			
			text = (String)contentArray[0];
			
			int count = contentArray.length - 1;
			children = new TreeNode[count];
			for (int i = 1; i <= count; i++)
			{
				children[i - 1] = new TreeNode(context, this, contentArray[i]);
			}
		}
	}

	protected final
	void draw(
		float selfX,
		float selfY,
		float scale,
		float alpha,
		boolean markersUpdated,
		boolean showChildren
	)
	{
		// Only non-root nodes draw. The node draws itself and its siblings along the axis given by
		// the parent's isVertical, climbs to the parent when markersUpdated is set and descends to
		// its first child when showChildren is set; the recursive calls pass showChildren false,
		// so only the starting node draws a child, and the upward chain stops at a child of the
		// root.
		if (parent != null)
		{
			// 计算本结点图片的半宽与半高
			short actIndex = context.icons.frameSprites[context.nodeImage[index]];
			float selfW = context.icons.widths[actIndex] * scale / 2.0F;
			float selfH = context.icons.heights[actIndex] * scale / 2.0F;
			
			// 取得兄弟结点的数组信息
			TreeNode[] brothers = parent.children;
			int brotherCount = brothers.length;
			int currentIndex = parent.childIndex;
			
			// Siblings and relatives are drawn at half alpha, but never below 8.
			float siblingAlpha = Math.max(alpha / 2.0F, 8.0F);
			float horizontalOffset = 34.84F;

			// 选中父结点时为标记留出额外空间的标志
			boolean longEnough = false;
			
			// 本结点是否在选中结点的路径上（亮显）
			boolean bright = false;
			TreeNode currentNode = context.selectedNode;
			
			// Bright when this node is the selected node or one of its ancestors.
			while (bright != true)
			{
				if (currentNode == null)
					break;
				else if (currentNode != this)
					currentNode = currentNode.parent;
				else
					bright = true;
			}
				
			float nodeAlpha = alpha;
			if (bright != false)
			{
				nodeAlpha += alpha;
				// Bright alpha is doubled and capped at 255.
				nodeAlpha = nodeAlpha <= 255.0F ? nodeAlpha : 255.0F;
			}
				
			drawNode(
				this,
				selfX, selfY,
				scale, nodeAlpha
			);

			// 兄弟结点所占的范围
			float longestX = 0.0F, shortestX = 0.0F;
			float longestY = 0.0F, shortestY = 0.0F;
			
			// 纵向或横向排列兄弟结点
			if (parent.isVertical() != false)
			{
				longestX = shortestX = selfX; // X 坐标范围

				// Later siblings start selfH plus 34.84 past this node and then every 52; for
				// selfY 100, selfH 10 and two later siblings they land at 144.84 and 196.84, and
				// longestY ends on the last one once the final overshoot is taken back.
				int next = (currentIndex + 1);
				if (next < brotherCount)
				{
					// 后面的兄弟结点
					longestY = selfY + selfH + horizontalOffset;
					if (context.selectedNode == parent)
					{
						// When the parent is selected, 24 extra pixels are left for the marker
						// span set at the end.
						longestY += 24.0F;
						longEnough = true;
					}

					while (next < brotherCount)
					{
						TreeNode sibling = brothers[next];
						drawNode(
							sibling,
							selfX, longestY,
							context.scale,
							alpha
						);
						longestY += 52.0F;
						next++;
					}
					// 末尾
					longestY -= 52.0F;
				} else {
					// 末尾
					longestY = selfY;
				}
				
				// 前面的兄弟结点
				shortestY = selfY - selfH - horizontalOffset;
				for (int leftIndex = (currentIndex - 1); leftIndex >= 0; leftIndex--)
				{
					TreeNode sibling = brothers[leftIndex];
					drawNode(
						sibling,
						selfX, shortestY,
						context.scale,
						alpha
					);
					shortestY -= 52.0F;
				}
				
				// 调整有关父结点的参数
				if (parent.parent != null)
				{
					// The parent is drawn one step beyond the earliest sibling, moved a further
					// selfH when this node has hidden children and sits at position 0.
					if (markersUpdated != false)
					{
						// 递归绘制父结点
						if (showChildren == false && children != null && parent.childIndex == 0)
							shortestY -= selfH;
						parent.draw(
							selfX, shortestY,
							context.scale,
							siblingAlpha,
							true,
							false
						);
					}
				} else {
					// 末尾
					shortestY += 52.0F;
				}
				
				// 绘制第一个子结点
				if (showChildren != false && children != null)
				{
					TreeNode child = children[0];
					child.draw(
						selfX + selfW + horizontalOffset,
						selfY,
						context.scale,
						siblingAlpha,
						false,
						false
					);
				}
			} else {
				longestX = selfX;
				longestY = shortestY = selfY;
				
				int next = (currentIndex + 1);
				if (next < brotherCount)
				{
					// 后面的兄弟结点
					longestX = selfX + selfW + horizontalOffset;
					while (next < brotherCount)
					{
						TreeNode sibling = brothers[next];
						drawNode(
							sibling,
							longestX, selfY,
							context.scale,
							alpha
						);
						longestX += 52.0F;
						next++;
					}
					// 末尾
					longestX -= 52.0F;
				} else {
					// 末尾
					longestX = selfX;
				}
				
				// 前面的兄弟结点
				shortestX = selfX - selfW - horizontalOffset;
				for (int leftIndex = (currentIndex - 1); leftIndex >= 0; leftIndex--)
				{
					TreeNode sibling = brothers[leftIndex];
					drawNode(
						sibling,
						shortestX, selfY,
						context.scale, alpha
					);
					shortestX -= 52.0F;
				}
				
				// 调整有关父结点的参数
				if (parent.parent != null)
				{
					if (markersUpdated != false)
					{
						// 递归绘制父结点
						if (showChildren == false && children != null && parent.childIndex == 0)
							shortestX -= selfW;
						parent.draw(
							shortestX, selfY,
							context.scale,
							siblingAlpha,
							true,
							false
						);
					}
				} else {
					// 末尾
					shortestX += 52.0F;
				}
				
				// 绘制第一个子结点
				if (showChildren != false && children != null)
				{
					TreeNode child = children[0];
					float childY = selfY + selfH + horizontalOffset;
					if (context.selectedNode == parent)
					{
						childY += 24.0F;
					}
					child.draw(
						selfX, childY,
						context.scale,
						siblingAlpha,
						false,
						false
					);
				}
			}
			
			// 兄弟结点范围的标记
			if (context.showMarkers != false)
			{
				// Markers are indexed by parent index plus one, so the root's children use
				// markers[0].
				int markerIndex = parent.index + 1;
				Pointer pointer = context.markers[markerIndex];

				int mode = 1;
				// A pending marker starts from the parent's sprite, or from the root point, in
				// mode 0, as an idle sprite does in drawNode.
				if (pointer.pending != false)
				{
					mode = 0;
					if (parent.index >= 0)
					{
						// 从父结点精灵的位置开始
						MoveSprite movingSprite = context.sprites[parent.index];
						pointer.setFrom(
							movingSprite.posX, movingSprite.posY,
							movingSprite.posX, movingSprite.posY
						);
					} else {
						// 从根位置开始
						pointer.setFrom(
							(float)context.rootX, (float)context.rootY,
							(float)context.rootX, (float)context.rootY
						);
					}
				}
				pointer.setRange(
					mode,
					shortestX, shortestY,
					longestX, longestY,
					alpha
				);
				pointer.visible = parent.isVertical();
				context.drawOrder[context.drawCount++] = markerIndex;
				
				// 选中父结点时留出额外的空间
				if (longEnough != false)
				{
					float lowerY = selfY + selfH * 1.10F;
					pointer.setSpan(lowerY, lowerY + 24.0F);
				} else {
					pointer.show();
				}
			}
		}
	}
	
	private
	void drawNode(TreeNode node, float x, float y, float scale, float alpha)
	{
		int spriteIndex = node.index;
		MoveSprite spriteNode = context.sprites[spriteIndex];
		
		// 精灵尚未放置时先设定起点
		int mode = 1;
		// An idle sprite is first placed at its parent's sprite, or at the root point, at scale
		// 0.5, so its move animates outward from there.
		if (spriteNode.idle != false)
		{
			mode = 0;
			// 设置精灵的移动起点：父结点所在
			if (node.parent != null && node.parent.index >= 0)
			{
				MoveSprite parentSprite = context.sprites[node.parent.index];
				spriteNode.setPosition(parentSprite.posX, parentSprite.posY, 0.5F);
			} else {
				spriteNode.setPosition(context.rootX, context.rootY, 0.5F);
			}
		}
		
		// 精灵的透明度
		if (node.expanded == false)
		{
			alpha = Math.max(alpha / 2, 8.0F);
		}
		spriteNode.startMove(mode, x, y, scale, alpha);
		
		// 记录精灵绘图顺序
		context.spriteOrder[context.spriteCount++] = spriteIndex;
	}

	public final
	TreeNode enterChild()
	{
		// Returns the selected child with its selection reset to the first entry, or null if that
		// child is a leaf.
		if (children[childIndex].children != null)
		{
			TreeNode child = children[childIndex];
			child.childIndex = 0;
			
			return child;
		}
		
		return null;
	}

	public final
	TreeNode getParent()
	{
		if (this.parent != null)
		{
			return this.parent;
		}
		
		return null;
	}
	
	public final
	TreeNode getCurrentChild()
	{
		return children[childIndex];
	}

	public final
	boolean isVertical()
	{
		// With turn 0, even depths lay out their children vertically and odd depths horizontally.
		return (((depth & 1) == context.turn) ? true : false);
	}

}
