import java.awt.event.KeyEvent;
import processing.core.PApplet;

public class HangingChain extends PApplet {
    int NUM_NODES = 11;//number of nodes
    float SlackFactor = 0.5f;//below 1 makes lines taut, above 1 makes them slack
    float Gravity = 0.0098f;
    float DampingFactor = 0.95f;
    float MassFactor = 1.0f;
    float EA = 200;//i.e. Stiffness (also, not technically correct)
    boolean ParabolaInstead = false;//keypress toggles
    boolean GravityOn = false;//keypress toggles
    Node[] arrayNodes;
    Line[] arrayLines;

    class Node {
        float XCoord;
        float YCoord;
        boolean XFixed;
        boolean YFixed;
        float XForce;
        float YForce;
        float XVelocity;
        float YVelocity;
        float Mass;
        float Radius;
        Node(float xCoord_, float yCoord_, boolean xFixed_, boolean yFixed_){
            XCoord = xCoord_;
            YCoord = yCoord_;
            XFixed = xFixed_;
            YFixed = yFixed_;
            XForce = 0;
            YForce = 0;
            XVelocity = 0;
            YVelocity = 0;
            Mass = 0;
            Radius = 10;
        }
    }

    class Line {
        Node NodeStart;
        Node NodeEnd;
        float SlackLength;
        Line(Node Start, Node End){
            NodeStart = Start;
            NodeEnd = End;
            // The endpoints need their coordinates already set, because the rest length comes from
            // the starting distance. SlackFactor 0.5 halves it.
            SlackLength = GetLength() * SlackFactor;
        }
        public float GetLength(){
            return sqrt((NodeEnd.XCoord-NodeStart.XCoord)*(NodeEnd.XCoord-NodeStart.XCoord) 
            + (NodeEnd.YCoord-NodeStart.YCoord)*(NodeEnd.YCoord-NodeStart.YCoord));
        }
    }

    /**
     * Helper method to populate the nodes.
     */
    public void setup()
    {
    	size(800,800);
    	//determine initial nodal positions
        int y = height/4; //y1==y2
        // NUM_NODES must be at least 2, or the fixed end nodes overwrite each other.
        arrayNodes = new Node[NUM_NODES];
        arrayNodes[0] = new Node(width/8,y,true,true);
        for(int i = 1; i < NUM_NODES-1; i++) {
            arrayNodes[i] = new Node((width/8)+(0.75f*i*width/(NUM_NODES-1)),y,false,false);
        }
        arrayNodes[NUM_NODES-1] = new Node(7*width/8,y,true,true);
        arrayLines = new Line[NUM_NODES-1];
        Node PrevNode,CurrNode;
        CurrNode = arrayNodes[0];
        for(int i = 1; i < NUM_NODES; i++) {
            PrevNode = CurrNode;
            CurrNode = arrayNodes[i];
            arrayLines[i-1] = new Line(PrevNode,CurrNode);
        }
    }

    /**
     * Draw. Master method that traps for mouse interaction and calls helper methods.
     */
    public void draw()
    {
    	background(0,0,0);
        if(mousePressed) {
            Node mouseNode;
            if(mouseButton == LEFT) mouseNode = arrayNodes[0];
            else mouseNode = arrayNodes[NUM_NODES-1];
            // The mouse sets the position before the update, so the chosen end follows the cursor
            // this same frame.
            mouseNode.XCoord = mouseX;
            mouseNode.YCoord = mouseY;
        }
        UpdateCoords(1);
        DrawLines();
        DrawNodes();
    }

    /**
     * UpdateCoords. Helper method that updates nodal coordinates based on simple forumlae, taking into
     * account boundary conditions.
     * @param dt - Timestep
     */
    public void UpdateCoords(float dt) {
        //Adjust forces on lines first
        for(int i = 0; i < NUM_NODES-1; i++) {
            Line currLine = arrayLines[i];
            float L = currLine.GetLength();
            // Tension is EA times strain against SlackLength, and goes negative (pushing) when a
            // line is shorter than its slack length. At the initial 60 px spacing with SlackLength
            // 30, Tension = 200 * (60 - 30) / 30 = 200.
            float Tension = (EA*(L - currLine.SlackLength)) / currLine.SlackLength;
            float dx = currLine.NodeEnd.XCoord - currLine.NodeStart.XCoord;
            float dy = currLine.NodeEnd.YCoord - currLine.NodeStart.YCoord;
            //Forces are split evenly between the two connecting endpoints
            currLine.NodeStart.XForce += 0.5f * Tension * dx / L;
            currLine.NodeStart.YForce += 0.5f * Tension * dy / L;
            currLine.NodeEnd.XForce -= 0.5f * Tension * dx / L;
            currLine.NodeEnd.YForce -= 0.5f * Tension * dy / L;
            //Mass changes based on line length
            if(ParabolaInstead) {
                currLine.NodeStart.Mass += 0.5f * abs(dx) * MassFactor;
                currLine.NodeEnd.Mass += 0.5f * abs(dx) * MassFactor;
            }
            else {
                currLine.NodeStart.Mass += 0.5f * L * MassFactor;
                currLine.NodeEnd.Mass += 0.5f * L * MassFactor;
            }            
        }
        //Adjust coordinates and forces for nodes
        for(int i = 0; i < NUM_NODES; i++) {
            Node currNode = arrayNodes[i];
            // Every node has at least one line, so Mass is above zero as long as its lines have
            // nonzero length or span.
            currNode.XVelocity += currNode.XForce * dt / currNode.Mass;
            currNode.YVelocity += currNode.YForce * dt / currNode.Mass;
            if(GravityOn) currNode.YVelocity += Gravity * dt;
            // Fixed axes are zeroed after forces are applied, so pinned nodes move only when the
            // mouse sets their coordinates.
            if(currNode.XFixed) currNode.XVelocity = 0;
            if(currNode.YFixed) currNode.YVelocity = 0;
            currNode.XCoord += currNode.XVelocity * dt;
            currNode.YCoord += currNode.YVelocity * dt;
            currNode.XForce = 0;
            currNode.YForce = 0;
            currNode.XVelocity *= DampingFactor;
            currNode.YVelocity *= DampingFactor;
            // Radius must be taken before Mass is reset. An interior node with two 60 px lines
            // gets Mass 60 and Radius 30.
            currNode.Radius = currNode.Mass * MassFactor / 2.0f;
            currNode.Mass = 0;
        }
    }

    /**
     * DrawNodes. Helper method to draw the nodes with some basic Processing calls.
     */
    public void DrawNodes() {
        beginShape(POINTS);
        for(int i = 0; i < NUM_NODES; i++) {
            Node currNode = arrayNodes[i];
            if(!currNode.XFixed && !currNode.YFixed) {
                strokeWeight(currNode.Radius);
                stroke(64,64,255);
            }
            else {
                strokeWeight(2 * currNode.Radius);
                // X-fixed adds red, Y-fixed adds green, and both together give grey.
                stroke(196*PApplet.parseInt(currNode.XFixed),196*PApplet.parseInt(currNode.YFixed),196);
            }
            vertex(currNode.XCoord,currNode.YCoord);
        }
        endShape();
    }

    /**
     * DrawLines. Helper method to draw the lines with some basic Processing calls.
     */
    public void DrawLines() {
        stroke(255,0,0);
        strokeWeight(4);
        beginShape(LINES);
        //Sketchy breadcrumb based line drawing (but they're all contained within GL_LINES)
        for(int i = 0; i < NUM_NODES-1; i++) {
            Line currLine = arrayLines[i];
            vertex(currLine.NodeStart.XCoord,currLine.NodeStart.YCoord);
            vertex(currLine.NodeEnd.XCoord,currLine.NodeEnd.YCoord);
        }
        endShape();
    }

    /**
     * KeyPressed. Basic key-state tracking to toggle Gravity and the Parabolic Mass property.
     */
    public void keyPressed() {
        switch(key) {
            case PApplet.ENTER:
                ParabolaInstead=!ParabolaInstead;
                break;
            case ' ':
            	GravityOn=!GravityOn;
                break;
            case PApplet.CODED:
                switch(keyCode) {
                    case KeyEvent.VK_PAGE_UP:
                        ParabolaInstead=!ParabolaInstead;
                        break;
                    case KeyEvent.VK_PAGE_DOWN:
                        GravityOn=!GravityOn;
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

	/**
	 * Main. Launches the sketch.
	 */
	public static void main(String[] passedArgs) {
        String[] appletArgs = new String[] { "HangingChain" };
        if (passedArgs != null) {
          PApplet.main(PApplet.concat(appletArgs, passedArgs));
        } else {
          PApplet.main(appletArgs);
        }
	}
}
